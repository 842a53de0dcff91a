/*
 * Carries the app credentials, debug switch, device identifier and AES key material used by init;
 * toString prints only appId, debug and androidId.
 */
package jowo;

public final class SdkConfig {
    public String appId;
    public String appSecret;
    public boolean debug;
    public String androidId;


    public String aesKey;
    public String aesIv;

    @Override
    public String toString() {
        return "Config{" +
                "appId='" + appId + '\'' +
                ", debug=" + debug +
                ", androidId='" + androidId + '\'' +
                '}';
    }
}

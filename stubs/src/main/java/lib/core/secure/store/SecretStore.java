/*
 * Stand-in for the outside secure-store library's SecretStore, which can't be had here. Its values
 * come from stubs/src/main/resources/stub-settings.properties: getSecret gives the AES key ("B")
 * or IV ("C"), getHost the main ("P") or backup ("S") API base URL, and getReport a short
 * plain-ASCII report of the device.
 */
package lib.core.secure.store;

import android.os.Build;

import java.io.InputStream;
import java.util.Properties;

public class SecretStore {
    private static SecretStore instance;

    private final Properties settings = new Properties();

    public static synchronized SecretStore getInstance() {
        if (instance == null) {
            instance = new SecretStore();
            try (InputStream in = SecretStore.class.getResourceAsStream("/stub-settings.properties")) {
                instance.settings.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("stub-settings.properties can not be read", e);
            }
        }
        return instance;
    }

    public String getSecret(String name) {
        return settings.getProperty(name);
    }

    public String getHost(String name) {
        return settings.getProperty(name);
    }

    public String getReport() {
        return "model=" + Build.MODEL + ";sdk=" + Build.VERSION.SDK_INT;
    }
}

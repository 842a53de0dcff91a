/*
 * Picks the API host from SecretStore based on the stored preference "hu": a non-empty value other
 * than "P" selects the host under "S", while an empty value or "P" selects the host under "P".
 * getBaseUrl is static and needs no instance; getInstance only lazily creates a shared object.
 */
package jowo;

import android.content.SharedPreferences;

import lib.core.secure.store.SecretStore;

public final class HostResolver {

    public static HostResolver instance;

    public static String getBaseUrl() {
        SharedPreferences preferences = jowo.PrefsHelper.getInstance().prefs;
        String env = preferences != null ? preferences.getString("hu", "") : "";
        if (!jowo.SdkUtils.isEmpty(env) && !env.equals("P")) {
            return SecretStore.getInstance().getHost("S");
        }
        return SecretStore.getInstance().getHost("P");
    }

    public static synchronized HostResolver getInstance() {
        if (instance == null) {
            synchronized (HostResolver.class) {
                if (instance == null) {
                    instance = new HostResolver();
                }
            }
        }
        return instance;
    }

}

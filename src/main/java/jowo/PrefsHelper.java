/*
 * Wraps one SharedPreferences file per name in a cached helper, created lazily once
 * JowoSdk.application is set; writes use apply, so they finish asynchronously.
 */
package jowo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

public final class PrefsHelper {
    public static final ConcurrentHashMap<String, PrefsHelper> instances = new ConcurrentHashMap<>();
    public SharedPreferences prefs;

    /**
     * Returns null while no Application is set and caches nothing then, so a call made after init
     * still creates the helper.
     */
    public static PrefsHelper getInstance() {
        String prefsName = "jowospUtils";
        PrefsHelper instance = instances.get(prefsName);
        if (instance == null && JowoSdk.application != null) {
            synchronized (PrefsHelper.class) {
                instance = instances.get(prefsName);
                if (instance == null) {
                    instance = new PrefsHelper(prefsName);
                    instances.put(prefsName, instance);
                }
            }
        }
        return instance;
    }

    public PrefsHelper(String key) {
        if (JowoSdk.application != null) {
            prefs = JowoSdk.application.getSharedPreferences(key, Context.MODE_PRIVATE);
        }
    }


    /**
     * The write is skipped without error when prefs is null.
     */
    public final void putString(String key, String value) {
        if (null != this.prefs) {
            prefs.edit().putString(key, value).apply();
        }
    }


    /**
     * Always writes under the fixed key "b".
     */
    public final void putLong(long value) {
        String key = "b";
        if (null != this.prefs) {
            prefs.edit().putLong(key, value).apply();
        }
    }
}

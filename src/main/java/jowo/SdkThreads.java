/*
 * Exposes a shared Handler bound to the main Looper for posting work onto the Android main thread.
 */
package jowo;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SdkThreads {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        new HashMap<>();
        new ConcurrentHashMap<>();
        Runtime.getRuntime().availableProcessors();
        new Timer();
    }
}

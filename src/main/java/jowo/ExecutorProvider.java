/*
 * Chooses one provider when the class loads: the main-thread one on Android, otherwise this base
 * one, whose executors are cached thread pools.
 */
package jowo;

import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorProvider {

    public static final ExecutorProvider instance;
    static {

        ExecutorProvider provider;
        try {
            Class.forName("android.os.Build");
            // A zero SDK_INT is treated as not running on a device, so the thread-pool provider is
            // kept.
            if (Build.VERSION.SDK_INT != 0) {
                provider = new AndroidExecutorProvider();
            } else {

                provider = new ExecutorProvider();
            }
        } catch (ClassNotFoundException ignore) {
            provider = new ExecutorProvider();
        }
        instance = provider;
    }

    public Executor newExecutor() {
        return Executors.newCachedThreadPool();
    }
}

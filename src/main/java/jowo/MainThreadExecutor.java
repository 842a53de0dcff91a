/*
 * Runs each submitted task on the Android main thread by posting it to a Handler bound to the main
 * Looper.
 */
package jowo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}

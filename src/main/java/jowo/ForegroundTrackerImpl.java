/*
 * Holds the activity count and background flag that ActivityLifecycleObserver updates; it starts
 * in background, so the first activity start is reported.
 */
package jowo;

import android.app.Application;

public final class ForegroundTrackerImpl implements ForegroundTracker {

    public static volatile ForegroundTrackerImpl instance;

    public static ForegroundTracker getInstance() {
        if (instance == null) {
            synchronized (ForegroundTrackerImpl.class) {
                if (instance == null) {
                    instance = new ForegroundTrackerImpl();
                }
            }
        }
        return instance;
    }

    public int activeCount = 0;
    public boolean inBackground = true;

    /**
     * Each call registers another observer that updates this same shared state.
     */
    public final void register(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleObserver(this));
        }
    }
}

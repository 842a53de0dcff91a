/*
 * Counts started activities on the shared ForegroundTrackerImpl and posts an active-log request to
 * SdkUserLogs/saveUserActiveLogs each time the app moves between foreground and background. Only
 * start and stop are handled; the other callbacks do nothing.
 */
package jowo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import okhttp3.MediaType;

public final class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    public final ForegroundTrackerImpl tracker;

    public ActivityLifecycleObserver(ForegroundTrackerImpl tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first start while marked background switches to foreground: the count goes from 0 to
        // 1 with inBackground true. Later starts only increment the count.
        tracker.activeCount++;
        if (tracker.activeCount == 1 && tracker.inBackground) {
            tracker.inBackground = false;
            ForegroundTrackerImpl.getInstance();
            // An empty body is allowed because PostRequest rejects only null; EmptyCallback
            // ignores the reply.
            String content = "";
            String url = HostResolver.getInstance().getBaseUrl() + "SdkUserLogs/saveUserActiveLogs";
            PostRequest request = new PostRequest(url, content, MediaType.parse("application/json; charset=utf-8"));
            new HttpCall(request).enqueue(new EmptyCallback());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.activeCount--;
        // The <= 0 test still marks background when the count drops below zero, and the flag keeps
        // the report from repeating until the next foreground switch.
        if (tracker.activeCount <= 0 && !tracker.inBackground) {
            tracker.inBackground = true;
            ForegroundTrackerImpl.getInstance();
            String content = "";
            String url = HostResolver.getInstance().getBaseUrl() + "SdkUserLogs/saveUserActiveLogs";
            PostRequest request = new PostRequest(url, content, MediaType.parse("application/json; charset=utf-8"));
            new HttpCall(request).enqueue(new EmptyCallback());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}

/*
 * Forwards only the start and stop callbacks of every activity to the shared LifecycleStatus. All
 * other lifecycle events are ignored.
 */
package it.ixdevex.muam.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by the application: reports each activity's start and stop to LifecycleStatus,
 * which counts them to tell foreground from background.
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityStarted(Activity activity) {
        LifecycleStatus.INSTANCE.manageActivityState(activity, LifecycleStatus.ActivityEvent.START);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LifecycleStatus.INSTANCE.manageActivityState(activity, LifecycleStatus.ActivityEvent.STOP);
    }

    /**
     * The remaining callbacks are empty, since only start and stop feed the foreground count.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

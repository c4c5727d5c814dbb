/*
 * Process-wide singleton that counts started activities to tell whether the app is in the
 * foreground. Activities report START and STOP through manageActivityState, which also records the
 * reporting activity's canonical class name. A START from a count of zero marks the foreground
 * transition, and a STOP that brings the count back to zero marks the background transition.
 * restart() zeroes the count, so STOP events are ignored until the next START.
 */
package it.ixdevex.muam.lifecycle;

import android.app.Activity;
import android.os.SystemClock;

import it.ixdevex.muam.utils.DLog;

public enum LifecycleStatus {
    INSTANCE;

    private static final String TAG = LifecycleStatus.class.getSimpleName();

    public enum ActivityEvent {START, STOP}

    private String currentActivity = null;
    /**
     * Never goes below zero, because STOP only decrements while the count is positive.
     */
    private int numActivities = 0;
    private boolean restart = false;

    public String getCurrentActivity() {
        return currentActivity;
    }

    public boolean isForeground() {
        return numActivities > 0;
    }

    public void restart() {
        numActivities = 0;
        restart = true;
    }

    public synchronized void manageActivityState(Activity activity, ActivityEvent event) {
        // Time since boot, including deep sleep, passed to the transition hooks.
        long now = SystemClock.elapsedRealtime();
        currentActivity = activity.getClass().getCanonicalName();
        manageActivityStateFromActivityLifecycle(activity, now, event);
    }

    private void manageActivityStateFromActivityLifecycle(Activity activity, long now, ActivityEvent event) {
        if (event == ActivityEvent.START) {
            if (numActivities == 0) {
                DLog.i(TAG, "ManageActivityState> FOREGROUND");
                // Reaching the foreground clears the restart flag, so later background transitions
                // are reported again.
                restart = false;
                onForeground(now);
            }

            numActivities++;
        } else {
            if (isForeground()) {
                --numActivities;
                if (!restart && numActivities == 0) {
                    DLog.i(TAG, "ManageActivityState> BACKGROUND");
                    onBackground(now);
                }
            }
        }
    }

    private void onForeground(long now) {
    }

    private void onBackground(long now) {
    }
}

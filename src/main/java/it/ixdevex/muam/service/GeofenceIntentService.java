/*
 * An IntentService whose handler does nothing with the intents it receives. It contains a check
 * for each group that allows a geofence notification when none has been recorded or the last one
 * is more than two hours old. The check records the current time in a map held by
 * DataStoreSingleton.
 */
package it.ixdevex.muam.service;

import android.app.IntentService;
import android.content.Intent;

import it.ixdevex.muam.utils.DataStoreSingleton;

import java.util.concurrent.TimeUnit;

public class GeofenceIntentService extends IntentService{

    private static final int NOMA_NOTIFICATION_ID = 1;
    private static final int NOTIFICATION_REPEAT_TIME = 2; // hours
    private static final String TAG = "GeofenceIntentService";

    public GeofenceIntentService(){
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Check if Notification must be shown based on stored parameters for a groupId
     */
    private boolean checkShowNotification(String groupId) {
        Long lastGeofenceNotificationTime = DataStoreSingleton.INSTANCE.geofenceNotifications.get(groupId);
        // Math.abs also counts a stored time that lies in the future. For example, a record from
        // 90 minutes ago gives false, while one from 121 minutes ago gives true and is overwritten
        // with now.
        if(lastGeofenceNotificationTime == null || Math.abs(lastGeofenceNotificationTime - System.currentTimeMillis()) > TimeUnit.HOURS.toMillis(NOTIFICATION_REPEAT_TIME)){ //notify
            DataStoreSingleton.INSTANCE.geofenceNotifications.put(groupId, System.currentTimeMillis());
            return true;
        }
        return false;
    }
}

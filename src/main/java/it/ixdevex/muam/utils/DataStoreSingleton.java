/*
 * Holds process-wide mutable state in the single constant INSTANCE: a map from string keys to long
 * values and the last camera positions of two maps.
 */
package it.ixdevex.muam.utils;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.HashMap;

public enum DataStoreSingleton {
    INSTANCE;
    public HashMap<String, Long> geofenceNotifications;
    public CameraPosition lastStoriesMapPosition;
    public CameraPosition lastShopsMapPosition;

    private DataStoreSingleton() {
        geofenceNotifications = new HashMap<>();
    }

}

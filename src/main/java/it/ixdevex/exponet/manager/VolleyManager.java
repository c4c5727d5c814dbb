/*
 * Hands the gallery the app-wide Volley image loader through one shared instance, so gallery code
 * reaches VolleySingleton only through this class.
 */
package it.ixdevex.exponet.manager;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

import it.ixdevex.muam.network.volley.VolleySingleton;

/**
 * The gallery's access to the app's image loader.
 */
public class VolleyManager {

    private static final VolleyManager INSTANCE = new VolleyManager();

    /**
     * The context is ignored, and every call returns the same instance.
     */
    public static VolleyManager getInstance(Context context) {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return VolleySingleton.INSTANCE.getImageLoader();
    }
}

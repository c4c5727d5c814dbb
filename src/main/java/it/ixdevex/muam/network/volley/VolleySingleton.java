package it.ixdevex.muam.network.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import it.ixdevex.muam.MuamApplication;

/**
 * The app's one Volley request queue, and the image loader on it with a memory cache of the
 * last images.
 */
public enum VolleySingleton {
    INSTANCE;

    private static final int CACHE_IMAGES = 40;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(MuamApplication.getApplication());
        return requestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<>(CACHE_IMAGES);
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}

/*
 * Lazily builds one Volley request queue and one image loader on top of it, and hands the same
 * instances to every caller. Both getters are synchronized on the enum constant, so simultaneous
 * first calls still create only one of each. getImageLoader calls getRequestQueue itself, so
 * asking only for images still creates and starts the queue.
 */
package it.ixdevex.muam.network.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import it.ixdevex.muam.MuamApplication;

import java.io.File;

/**
 * The app's one Volley request queue (HTTP through HttpURLConnection, responses cached on disk),
 * and the image loader on it with a memory cache of the last images.
 */
public enum VolleySingleton {
    INSTANCE;

    /**
     * LruCache's default sizeOf counts every entry as 1, so this limits the memory cache to 40
     * bitmaps by count, not by bytes. The 41st put evicts the least recently used image.
     */
    private static final int CACHE_IMAGES = 40;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Responses are cached in a "volley" folder inside the app's cache directory, taken
            // from the application object.
            File cache = new File(MuamApplication.getApplication().getCacheDir(), "volley");
            requestQueue = new RequestQueue(new DiskBasedCache(cache), new BasicNetwork(new HurlStack()));
            // start() launches the queue's dispatcher threads; requests added to a queue that was
            // never started are never processed.
            requestQueue.start();
        }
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

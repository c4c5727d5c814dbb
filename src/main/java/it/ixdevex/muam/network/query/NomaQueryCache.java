package it.ixdevex.muam.network.query;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import it.ixdevex.muam.network.volley.NomaCache;

/**
 * Same query as NomaQuery, but cache entries are built from NomaCache's header rules instead of
 * the inherited ones.
 */
public class NomaQueryCache extends NomaQuery {
    public NomaQueryCache(String remote) {
        super(remote);
    }

    public NomaQueryCache(String remote, Runnable runnable) {
        super(remote, runnable);
    }

    public NomaQueryCache(String remote, Object tag) {
        super(remote, tag);
    }

    public NomaQueryCache(String remote, Runnable runnable, Object tag) {
        super(remote, runnable, tag);
    }

    @Override
    public Cache.Entry parseCacheHeaders(NetworkResponse networkResponse) {
        return NomaCache.parseCacheHeaders(networkResponse);
    }
}

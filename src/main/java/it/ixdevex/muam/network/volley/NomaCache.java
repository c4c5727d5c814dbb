/*
 * Builds Volley cache entries with fixed lifetimes counted from the local clock. Fresh use lasts
 * 15 minutes and storage lasts 100 days. The body, the headers and the server's Date and ETag are
 * kept for revalidation.
 */
package it.ixdevex.muam.network.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class NomaCache {

    /**
     * Cache lifetimes are fixed here and ignore the server's cache headers. Only Date and ETag are
     * read from the response.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        // One reading of the clock sets both expiry times. For example, with now = T, softTtl is T
        // + 900,000 and ttl is T + 8,640,000,000.
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;

        // Stays 0 when the response has no Date header.
        long serverDate = 0;
        String tmpHead;
        tmpHead = headers.get("Date");
        if (tmpHead != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(tmpHead);
        }

        String serverEtag = headers.get("ETag");
        final long cacheHitButRefreshed = 15 * 60 * 1000; // --> first 15 minutes fresh
        // 100L forces long arithmetic. As an int, 100 * 24 * 60 * 60 * 1000 = 8,640,000,000 would
        // overflow.
        final long cacheExpired = 100L * 24 * 60 * 60 * 1000; // --> kept for 100 days, served as old cache after the first 15 minutes
        final long softExpire = now + cacheHitButRefreshed;
        final long ttl = now + cacheExpired;
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        // A missing ETag leaves this null, and a later refresh is then sent without the ETag.
        entry.etag = serverEtag;

        // After 15 minutes (900,000 ms) Volley still serves the entry but refreshes it. After ttl
        // it refetches.
        entry.softTtl = softExpire;

        entry.ttl = ttl;
        entry.serverDate = serverDate;
        // The whole header map is kept, so a cache hit returns the original headers along with the
        // data.
        entry.responseHeaders = headers;

        return entry;
    }
}

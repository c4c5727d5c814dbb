/*
 * Base for the queries that requests are built from. Subclasses supply the url and may override
 * the headers, the method and the cache parsing, which default to the shared User-Agent header,
 * GET and Volley's standard header parsing.
 */
package it.ixdevex.muam.network;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseQuery {
    public abstract String getUrl();

    public Map<String, String> getHeaders() {
        return HTTP_HEADERS;
    }

    public int getMethod() {
        return Method.GET;
    }

    public Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }

    /**
     * Built once at class load and returned by every query that does not override getHeaders.
     */
    public static final Map<String, String> HTTP_HEADERS = new HashMap<String, String>() {{
        put(UserAgent.HTTP_USERAGENT_KEY, UserAgent.HTTP_USERAGENT_VALUE);
    }};
}

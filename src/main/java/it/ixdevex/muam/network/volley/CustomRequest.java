/*
 * Sends a query object to the server as UTF-8 JSON through Volley and turns the JSON reply into an
 * instance of a given reply class. The HTTP method, URL, headers and cache headers all come from
 * the query. Volley calls parseNetworkResponse, which decodes the bytes through elabResponse, and
 * then deliverResponse, which passes the typed result to the listener. The body is produced either
 * whole by getBody or written directly to a caller's stream by writeTo, and both paths serialize
 * the same query with the same Gson instance.
 */
package it.ixdevex.muam.network.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import it.ixdevex.muam.network.BaseQuery;
import it.ixdevex.muam.network.BaseReply;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;

public class CustomRequest<Q extends BaseQuery, R extends BaseReply> extends Request<R> implements IStackStream {

    private static final String TAG = CustomRequest.class.getSimpleName();
    private static final String PROTOCOL_CHARSET = "UTF-8";
    /**
     * Resolves to "application/json; charset=UTF-8", which matches the bytes that getBody and
     * writeTo produce.
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private final Q query;
    private final Gson gson;
    private final Response.Listener<R> listener;
    private final Class<R> responseClass;

    private HttpEntity httpEntity;

    public CustomRequest(Q query, Class<R> responseClass, Response.Listener<R> listener, Response.ErrorListener errorListener) {
        // Method and URL are read from the query once, here, so changing the query after
        // construction does not retarget the request.
        super(query.getMethod(), query.getUrl(), errorListener);
        VolleyLog.v(TAG, "url=" + query.getUrl());
        this.query = query;
        this.responseClass = responseClass;
        this.listener = listener;
        // A default Gson is used both to serialize the query and to parse the reply.
        this.gson = new Gson();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = query.getHeaders();
        // Non-null query headers replace Volley's default headers entirely rather than being
        // merged with them.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cast rechecks the parsed object against responseClass, and the cache entry comes
            // from the query. The returned Response decides whether the listener or the error
            // listener is called.
            return Response.success(responseClass.cast(elabResponse(gson, responseClass, response.data)), query.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e(TAG, String.format("Encoding problem parsing API response. NetworkResponse:%s", response.toString()), e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            VolleyLog.e(TAG, String.format("Couldn't API parse JSON response. NetworkResponse:%s", response.toString()), e);
            VolleyLog.e(TAG, String.format("Couldn't API parse JSON response. Json dump: %s", (Object) null));
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(R response) {
        listener.onResponse(response);
    }

    /**
     * Return an object of {@code clazz} from a byte array.
     * The byte array should contain a valid Json.
     */
    public static BaseReply elabResponse(Gson gson, Class<? extends BaseReply> clazz, byte[] data) throws Exception {
        String jsonString = new String(data, PROTOCOL_CHARSET);
        // For reply classes that implement IDummyJsonObject, the JSON is wrapped in an object
        // under the key dummy, so that a top-level array or value can still be parsed into a
        // class. For example, [1,2] becomes {"dummy":[1,2]}.
        if (IDummyJsonObject.class.isAssignableFrom(clazz)) {
            jsonString = "{\"dummy\":" + jsonString + "}";
        }
        return gson.fromJson(jsonString, clazz);
    }

    /**
     * Create a Gson object.
     *
     * @return Gson object
     */
    public static Gson getGson() {
        return new GsonBuilder().create();
    }

    @Override
    @Deprecated
    public byte[] getBody() throws AuthFailureError {
        try {
            // If serialization throws, the error is logged and null is returned instead of body
            // bytes.
            String result = gson.toJson(query);
            if (null != result) {
                return result.getBytes(PROTOCOL_CHARSET);
            }
        } catch (Exception e) {
            VolleyLog.e(TAG, e);
        }
        return null;
    }
    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The writer is flushed but not closed, so the caller's stream stays open.
        OutputStreamWriter writer = new OutputStreamWriter(out, PROTOCOL_CHARSET);
        gson.toJson(query, writer);
        writer.flush();
    }
}

/*
 * Sends a form-encoded POST through Volley and turns the JSON answer into the type that the
 * caller's listener declares. The constructor reads that type from the listener once. Later,
 * parseNetworkResponse decodes the bytes on a network thread with the shared Gson, and
 * deliverResponse hands the result to the same listener. Any failure while parsing reaches the
 * error listener as a ParseError.
 */
package com.beltavik.android.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * POSTs the parameters as a form and parses the JSON answer with GSON into the type the listener
 * declares, e.g. Response.Listener&lt;RequestListResult&lt;Shop&gt;&gt;.
 */
public class RequestAction<T> extends Request<T> {

    /**
     * Shared by every request. Gson instances are thread-safe, so several network threads may
     * parse at once.
     */
    public static final Gson GSON = new Gson();

    private final Map<String, String> params;
    private final Response.Listener<T> listener;
    private final Type type;

    public RequestAction(String url, Map<String, String> params,
            Response.ErrorListener errorListener, Response.Listener<T> listener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.listener = listener;
        this.type = listenerType(listener);
        // Volley neither serves nor stores a cached answer for this request.
        setShouldCache(false);
    }

    /**
     * Only the interfaces that the listener's own class names directly are checked. An anonymous
     * new Response.Listener<RequestListResult<Shop>>() gives RequestListResult<Shop>; anything
     * else falls back to the raw RequestResult.
     */
    private static Type listenerType(Response.Listener<?> listener) {
        for (Type t : listener.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType
                    && ((ParameterizedType) t).getRawType() == Response.Listener.class) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return RequestResult.class;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, "UTF-8");
            T result = GSON.fromJson(json, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}

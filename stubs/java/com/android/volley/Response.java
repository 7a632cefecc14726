// Stand-in for VolleyPlus's com.android.volley.Response: the listener interfaces and success(...).
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;

    private Response(T result) {
        this.result = result;
    }

    /** The cache entry is ignored: this stand-in caches nothing. */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result);
    }
}

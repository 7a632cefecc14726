// Stand-in for VolleyPlus's com.android.volley.error.VolleyError: a failed request; networkResponse holds the
// status and body of a non-2xx reply, and is null when no reply arrived.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}

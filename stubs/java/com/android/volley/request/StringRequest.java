// Stand-in for VolleyPlus's com.android.volley.request.StringRequest: the reply body as a String, decoded with
// the charset of its Content-Type, or ISO-8859-1 when none is named (as Volley does).
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Decodes the body and passes it to the listener on the main looper.
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String charset = "ISO-8859-1";
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            if (h.getKey().equalsIgnoreCase("Content-Type")) {
                for (String part : h.getValue().split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                        charset = pair[1].trim();
                    }
                }
            }
        }
        // An unknown charset name makes Charset.forName throw here, whereas Volley falls back to
        // the platform default.
        return Response.success(new String(response.data, Charset.forName(charset)), null);
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}

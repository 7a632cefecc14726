// Stand-in for VolleyPlus's com.android.volley.RequestQueue: add() sends the request with HttpURLConnection on
// a background thread and delivers the listener or error callback on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.NoConnectionError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends each added request at once on a pooled thread, with no start() call, no cache and no limit
 * on parallel requests, unlike Volley, whose queue runs a fixed set of network threads; as in
 * Volley, parsing runs on the network thread and the response or error is delivered on the main
 * looper.
 */
public class RequestQueue {

    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "volley-stand-in");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Response<T> response = request.parseNetworkResponse(perform(request));
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(response.result);
                        }
                    });
                } catch (final VolleyError error) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(error);
                        }
                    });
                }
            }
        });
        return request;
    }

    private static NetworkResponse perform(Request<?> request) throws VolleyError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        int timeout = policy.timeoutMs;
        for (int attempt = 0; ; attempt++) {
            try {
                return send(request, timeout);
            } catch (SocketTimeoutException e) {
                if (attempt >= policy.maxRetries) {
                    throw new TimeoutError();
                }
                timeout += (int) (timeout * policy.backoffMultiplier);
            } catch (ConnectException | UnknownHostException e) {
                throw new NoConnectionError(e);
            } catch (IOException e) {
                throw new VolleyError(e);
            }
        }
    }

    private static NetworkResponse send(Request<?> request, int timeout) throws IOException, VolleyError {
        // Android's HTTP stack escapes spaces in a URL; the JDK's sends them as they are.
        HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl().replace(" ", "%20")).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setUseCaches(false);
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            if (request.getMethod() == Request.Method.POST) {
                c.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = c.getOutputStream();
                    out.write(body);
                    out.close();
                }
            }
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                if (h.getKey() != null && !h.getValue().isEmpty()) {
                    headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            NetworkResponse response = new NetworkResponse(status, bytes.toByteArray(), headers);
            // Every non-2xx reply becomes a plain VolleyError that holds the response, whereas
            // Volley raises subclasses chosen by status, such as AuthFailureError for 401 and 403.
            if (status < 200 || status > 299) {
                throw new VolleyError(response);
            }
            return response;
        } finally {
            c.disconnect();
        }
    }
}

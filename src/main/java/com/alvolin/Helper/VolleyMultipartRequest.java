/*
 * Builds a multipart/form-data body by hand for a Volley request. getBody writes one part for each
 * text field with a value, then one part for each file, then the closing boundary. A subclass
 * supplies the files by overriding getByteData. The response goes to the listener unparsed.
 */
package com.alvolin.Helper;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: the text fields come from getParams() (null values are left out),
 * the files from getByteData(). The listener gets the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Taken from the clock when the request is built; getBodyContentType and getBody must use this
     * same value, or the server cannot split the parts.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        // Example: key "text" with value "hi" writes "--" and the boundary, the
                        // Content-Disposition line, a blank line, then "hi" and CRLF.
                        write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                    }
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // The part header carries the field name, the file name and the MIME type, and
                    // a blank line comes before the raw bytes.
                    write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.type + "\r\n\r\n");
                    bos.write(part.content);
                    // The CRLF ends the file bytes before the next boundary line.
                    write(bos, "\r\n");
                }
            }
            // The trailing "--" marks the last boundary; it is written even when there are no
            // parts.
            write(bos, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            Log.w("VolleyMultipart", "" + e.getMessage());
        }
        return bos.toByteArray();
    }

    private void write(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The files to send, keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The null cache entry means Volley stores nothing for this response.
        return Response.success(response, null);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        /**
         * content is kept by reference and written as it is; mimeType becomes the part's
         * Content-Type.
         */
        public DataPart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.type = mimeType;
        }
    }
}

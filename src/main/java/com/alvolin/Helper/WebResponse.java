/*
 * Callback through which WebRequest reports a success flag and the raw body.
 */
package com.alvolin.Helper;

public class WebResponse<T> {

    public interface Listener<T> {
        void onResponse(boolean success, String response);
    }
}

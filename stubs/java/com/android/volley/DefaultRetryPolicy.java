// Stand-in for VolleyPlus's com.android.volley.DefaultRetryPolicy: a timeout, a number of retries after a
// timeout, and the factor by which the timeout grows on each retry.
package com.android.volley;

public class DefaultRetryPolicy {
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    final int timeoutMs;
    final int maxRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}

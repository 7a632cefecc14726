// Stand-in for VolleyPlus's com.android.volley.error.TimeoutError: the server did not answer in time.
package com.android.volley.error;

public class TimeoutError extends VolleyError {
}

// Stand-in for VolleyPlus's com.android.volley.error.AuthFailureError: the type that getParams(), getHeaders()
// and getBody() may throw.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {
}

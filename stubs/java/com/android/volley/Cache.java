// Stand-in for VolleyPlus's com.android.volley.Cache: only the Entry type that Response.success takes.
package com.android.volley;

public interface Cache {
    class Entry {
    }
}

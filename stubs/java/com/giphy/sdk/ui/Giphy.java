// Stand-in for the Giphy UI SDK's Giphy object: configure() has nothing to set up (no Giphy service here).
package com.giphy.sdk.ui;

import android.content.Context;

public final class Giphy {
    public static final Giphy INSTANCE = new Giphy();

    private Giphy() {
    }

    public void configure(Context context, String apiKey, boolean verificationMode) {
    }
}

/*
 * Reuses the TermsActivity layout and back button, giving it the cookies title and text string
 * resources.
 */
package com.alvolin.Activity;

import com.alvolin.R;

public class CookiesActivity extends TermsActivity {

    @Override
    protected int pageTitle() {
        return R.string.cookies_title;
    }

    @Override
    protected int pageText() {
        return R.string.cookies_text;
    }
}

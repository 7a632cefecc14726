/*
 * Reuses the TermsActivity page, giving it the About Us title and text string resources.
 */
package com.alvolin.Activity;

import com.alvolin.R;

public class AboutUsActivity extends TermsActivity {

    @Override
    protected int pageTitle() {
        return R.string.about_us_title;
    }

    @Override
    protected int pageText() {
        return R.string.about_us_text;
    }
}

/*
 * Reuses TermsActivity's page layout and back button, filling them with the privacy policy's title
 * and text.
 */
package com.alvolin.Activity;

import com.alvolin.R;

public class PrivacyPolicyActivity extends TermsActivity {

    @Override
    protected int pageTitle() {
        return R.string.privacy_policy_title;
    }

    @Override
    protected int pageText() {
        return R.string.privacy_policy_text;
    }
}

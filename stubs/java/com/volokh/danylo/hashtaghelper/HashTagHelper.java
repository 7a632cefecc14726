// Stand-in for danylovolokh HashTagHelper: handle(TextView) colours each #tag of the view's current text with a
// ClickableSpan; a tap reports the tag without '#' to the listener.
package com.volokh.danylo.hashtaghelper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HashTagHelper {
    private static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {
        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener);
        }
    }

    private final int color;
    private final OnHashTagClickListener listener;

    private HashTagHelper(int color, OnHashTagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    /**
     * Tags are coloured once, from the current text, and later edits get no new spans, whereas the
     * library's handle() adds a TextWatcher that recolours tags as the text changes.
     */
    public void handle(TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
        Matcher m = TAG.matcher(text);
        while (m.find()) {
            final String tag = m.group(1);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onHashTagClicked(tag);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

/*
 * Turns an online count into bold text for the views, so a count of 42 becomes the string "42"
 * drawn bold.
 */
package com.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

/**
 * Texts built for the views.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The online count in bold. */
    public static SpannableString makeSpannableWithForOnlineTextWithCount(long count, Context context) {
        SpannableString text = new SpannableString(String.valueOf(count));
        // The span runs from 0 to the full length, and EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge unstyled.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}

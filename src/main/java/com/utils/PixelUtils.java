package com.utils;

import android.content.Context;

/**
 * dp to px with the display's density.
 */
public final class PixelUtils {
    private PixelUtils() {
    }

    public static int convertDpToPixel(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}

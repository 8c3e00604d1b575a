package com.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

/**
 * Drawables built in code.
 */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /** A rounded ripple: the normal colour as its content, the pressed colour as its ripple. */
    public static Drawable getAdaptiveRippleDrawable(int normalColor, int pressedColor, int cornerRadius) {
        GradientDrawable content = new GradientDrawable();
        content.setColor(normalColor);
        content.setCornerRadius(cornerRadius);
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), content, null);
    }
}

package com.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Animations built in code.
 */
public final class AnimationUtils {
    private AnimationUtils() {
    }

    public static Animation createFadeIn() {
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        return fadeIn;
    }
}

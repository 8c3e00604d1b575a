package com.utils;

import android.os.Build;

/**
 * Checks of the Android version the views depend on.
 */
public final class VersionChecker {
    private VersionChecker() {
    }

    /** From Android 15 windows are edge-to-edge, so views pad themselves by the system bars. */
    public static boolean isApplySafeAreaPadding() {
        return Build.VERSION.SDK_INT >= 35;
    }

    public static boolean checkIs12OrUp() {
        return Build.VERSION.SDK_INT >= 31;
    }
}

package com.utils;

import android.content.Context;

import com.chat.ruletka.MainActivity;

/**
 * Screen facts read by the views. isTablet is one value, kept here for the newer views and in
 * MainActivity.isTablet for the older ones.
 */
public final class DeviceInfoUtil {
    public static boolean isTablet;

    private DeviceInfoUtil() {
    }

    public static void updateSreenParametres(Context context) {
        isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        MainActivity.isTablet = isTablet;
    }
}

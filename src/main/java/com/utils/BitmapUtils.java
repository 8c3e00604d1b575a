package com.utils;

import android.graphics.Bitmap;

/**
 * Scales bitmaps for buttons and report snapshots.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Stretches the bitmap to exactly width x height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Keeps the aspect ratio: crops the centre of the bitmap to the ratio of width x height, then
     * scales it to that size.
     */
    public static Bitmap scaleBitmap3(Bitmap bitmap, int width, int height) {
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        int cropW = Math.min(srcW, Math.round(srcH * (float) width / height));
        int cropH = Math.min(srcH, Math.round(srcW * (float) height / width));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}

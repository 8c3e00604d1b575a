package com.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Scales bitmaps for buttons and report snapshots, and encodes pictures for the service.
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
    public static Bitmap scaleBitmapCenterCrop(Bitmap bitmap, int width, int height) {
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        int cropW = Math.min(srcW, Math.round(srcH * (float) width / height));
        int cropH = Math.min(srcH, Math.round(srcW * (float) height / width));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /**
     * A JPEG of the bitmap, as Base64 text.
     */
    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

package com.utils;

import android.os.Build;

import com.chat.ruletka.MainApplication;

/**
 * Socket request headers.
 */
public final class URLUtils {
    private URLUtils() {
    }

    /**
     * The User-Agent of the chat sockets; the last word names the socket library in use.
     */
    public static String buildSocketHeader(boolean okHttp) {
        return String.format("%s (Android %s; %s) %s", MainApplication.appPackageName, Build.VERSION.RELEASE,
                Build.MODEL, okHttp ? "okhttp" : "nv");
    }
}

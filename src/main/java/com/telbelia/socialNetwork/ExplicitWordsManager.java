package com.telbelia.socialNetwork;

import kotlin.jvm.internal.Intrinsics;

import callbacks.ResponseCallback;

/**
 * Thin subclass of ApiHandler for one download; the callback receives the result.
 */
public final class ExplicitWordsManager extends ApiHandler {



    /**
     * Requests the regular expressions for explicit words from the given URL.
     *
     * @param url URL of the regular expressions.
     */

    public final void downloadRegularExpressions(String url, ResponseCallback response) {
        Intrinsics.checkNotNullParameter(url,"url");
        Intrinsics.checkNotNullParameter(response,"response");
        // The URL is passed on unchanged, with no parameters or body added.
        makeRequest(url , response);
    }





}

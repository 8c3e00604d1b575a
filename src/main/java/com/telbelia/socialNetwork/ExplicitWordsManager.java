package com.telbelia.socialNetwork;

import com.bumptech.glide.d_2;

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
        d_2.k(url,"url");
        d_2.k(response,"response");
        // The URL is passed on unchanged, with no parameters or body added.
        makeRequest(url , response);
    }





}

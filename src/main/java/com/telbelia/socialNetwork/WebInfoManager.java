package com.telbelia.socialNetwork;

import com.bumptech.glide.d_2;

import callbacks.ResponseCallback;

public final class WebInfoManager extends ApiHandler {


    /**
     * Fetches the given URL as is through the inherited makeRequest.
     */
    public final void downloadUrl(String url, ResponseCallback response) {
        d_2.k(url,"url");
        d_2.k(response,"response");
        makeRequest(url , response);
    }

}

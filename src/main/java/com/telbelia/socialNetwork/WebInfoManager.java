/*
 * Fetches a given URL through the inherited makeRequest, passing the caller's callback along once
 * neither argument is null.
 */
package com.telbelia.socialNetwork;

import kotlin.jvm.internal.Intrinsics;

import callbacks.ResponseCallback;

public final class WebInfoManager extends ApiHandler {


    public final void downloadUrl(String url, ResponseCallback response) {
        Intrinsics.checkNotNullParameter(url,"url");
        Intrinsics.checkNotNullParameter(response,"response");
        makeRequest(url , response);
    }

}

/*
 * Sends an unban request: the parameter map becomes a JSON string, and the body is posted through
 * the inherited makePostUrlRequest with the caller's callback.
 */
package com.telbelia.socialNetwork;

import kotlin.jvm.internal.Intrinsics;
import com.services.FirebaseRemoteConfigService;
import com.utils.JsonDecoder;

import java.util.Map;

import callbacks.ResponseCallback;

final public class UnbanManager extends ApiHandler
{

    public final void unban(Map<String, ? extends Object> parameters,ResponseCallback response) {
        Intrinsics.checkNotNullParameter(parameters,"parameters");
        Intrinsics.checkNotNullParameter(response,"response");
        String jsonObject= JsonDecoder.INSTANCE.decodeWithoutHTMLEscaping(parameters);
        FirebaseRemoteConfigService firebaseRemoteConfigService = FirebaseRemoteConfigService.INSTANCE;
        String urlSuffix="/unbans/android";
        // The base unban URL comes from remote config and the suffix is appended as is, so a base
        // B gives B/unbans/android; a base ending in a slash would give two.
        String URL=firebaseRemoteConfigService.getFirebaseRemoteConfigModel().getUrlConfig().getUnbanURL() + urlSuffix;

        makePostUrlRequest(URL,jsonObject,response);

    }

}

/*
 * Process-wide singleton that keeps the session token, a video chat data string and its HMAC in
 * static fields, copied from a JSON session response. updateVideoChatData parses the response into
 * the shared SocialNetworkCurrentUser session, saves the raw JSON through SharedPreferencesManager
 * when it has a token, then copies the three values out. restoreVideoChatData replays the saved
 * JSON, and clear resets preferences, session and fields together.
 */
package com.lanritia;

import android.content.Context;

import com.google.gson.Gson;
import com.model.profile.socialNetworkUser.SocialNetworkCurrentUser;
import com.model.session.SessionUser;
import com.model.session.SessionUserData;
import com.syvitra.SharedPreferencesManager;

public final class VideoChatData {
    public static final VideoChatData INSTANCE = new VideoChatData();
    private static String token;
    private static String videoChatDataStr;
    private static String videoChatHmac;

    private VideoChatData() {
    }

    /**
     * Overwrites the session's data with the Gson result; when that result is null, the three
     * fields keep their earlier values instead of being cleared.
     */
    private final void parseString(String json) {
        SocialNetworkCurrentUser socialNetworkCurrentUser = SocialNetworkCurrentUser.INSTANCE;
        SessionUser session = socialNetworkCurrentUser.getSession();
        session.setData(new Gson().fromJson(json, SessionUserData.class));
        SessionUserData data = socialNetworkCurrentUser.getSession().getData();
        if (data != null) {
            videoChatHmac = data.getVideochatHmac();
            token = data.getToken();
            videoChatDataStr = data.getVideochatData();
        }
    }

    /**
     * Empties the whole main preferences file, not just the saved login, so country, sex and other
     * settings are reset too.
     */
    public final void clear(Context context) {
        new SharedPreferencesManager(context).clear();
        SocialNetworkCurrentUser.INSTANCE.setSession(new SessionUser());
        videoChatDataStr = null;
        videoChatHmac = null;
        token = null;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String value) {
        token = value;
    }

    public final String getVideoChatDataStr() {
        return videoChatDataStr;
    }

    public final void setVideoChatDataStr(String value) {
        videoChatDataStr = value;
    }

    public final String getVideoChatHmac() {
        return videoChatHmac;
    }

    public final void setVideoChatHmac(String value) {
        videoChatHmac = value;
    }

    public final void updateVideoChatData(Context context, String response) {
        SocialNetworkCurrentUser.INSTANCE.getSession().setData(new Gson().fromJson(response, SessionUserData.class));
        SessionUserData data = SocialNetworkCurrentUser.INSTANCE.getSession().getData();
        // A response without a token still updates memory but leaves the last saved login in
        // place.
        if (data != null && data.getToken() != null) {
            new SharedPreferencesManager(context).storeSocialLoginString(response);
        }
        parseString(response);
    }

    public final void restoreVideoChatData(Context context) {
        String socialLoginString = new SharedPreferencesManager(context).fetchSocialLoginString();
        // With nothing saved, the session and the fields stay as they are.
        if (socialLoginString != null) {
            parseString(socialLoginString);
        }
    }
}

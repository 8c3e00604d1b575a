package com.user;

import com.lanritia.VideoChatInteractor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's extra data that goes to the chat server (UED): the interactor keeps it as one JSON
 * object.
 */
public final class UserJsonUtils {
    private UserJsonUtils() {
    }

    /**
     * The extra data with the key set to the value, as JSON text; with save, the interactor keeps
     * it for later frames.
     */
    public static String putToExtraUserDataWithJsonObjectValue(String key, JSONObject value, VideoChatInteractor interactor, Boolean save) {
        JSONObject data;
        try {
            data = new JSONObject(interactor.getExtraUserData().toString());
            data.put(key, value);
        } catch (JSONException e) {
            return interactor.getExtraUserData().toString();
        }
        if (save) interactor.setExtraUserData(data);
        return data.toString();
    }
}

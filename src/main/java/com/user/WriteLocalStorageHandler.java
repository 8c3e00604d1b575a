package com.user;

import com.model.commonModels.UserData;

import org.json.JSONObject;

/**
 * Result of storing the identity.
 */
public interface WriteLocalStorageHandler {
    void result(UserData userData, JSONObject json, int filesWritten, boolean firstFileWritten, boolean allFailed);
}

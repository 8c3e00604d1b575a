package com.user;

import com.model.commonModels.UserData;

import org.json.JSONObject;

/**
 * Result of reading the stored identity.
 */
public interface ReadLocalStorageHandler {
    void result(UserData userData, JSONObject json, int filesModified, boolean notExistOrCorrupted, boolean hasData,
                boolean lastFileNotWritten);
}

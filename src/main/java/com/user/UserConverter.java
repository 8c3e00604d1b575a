package com.user;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.model.commonModels.UserData;

import java.io.IOException;

/**
 * Reads a stored identity JSON.
 */
public final class UserConverter {
    private UserConverter() {
    }

    public static UserData fromJsonString(String json) throws IOException {
        try {
            UserData data = new Gson().fromJson(json, UserData.class);
            if (data == null) throw new IOException("empty user data");
            return data;
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }
}

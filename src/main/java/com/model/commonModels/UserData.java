package com.model.commonModels;

import com.google.gson.annotations.SerializedName;

/**
 * The user's identity given by the service at registration.
 */
public class UserData {
    @SerializedName("UserId")
    private String userId = "";
    @SerializedName("Hmac")
    private String hmac = "";
    @SerializedName("InitalAddr")
    private String initalAddr = "";
    @SerializedName("CreatedAt")
    private String createdAt = "";

    public String getUserID() {
        return userId;
    }

    public String getHmac() {
        return hmac;
    }

    public String getInitalAddr() {
        return initalAddr;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}

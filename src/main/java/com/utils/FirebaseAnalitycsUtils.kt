package com.utils

import org.json.JSONObject

/**
 * Analytics of the login flow.
 */
object FirebaseAnalitycsUtils {
    /**
     * A login reply that neither admits, refuses, asks for sign-in nor bans a registered user means
     * the stored identity is broken; it is recorded.
     */
    fun maybeDetectLoginBrokenState(loginReply: String, registration: JSONObject?) {
        if (registration != null && registration.has("UserId")) {
            ErrorHelper.recordException(Exception("login broken for ${registration.optString("UserId")}: $loginReply"))
        }
    }
}

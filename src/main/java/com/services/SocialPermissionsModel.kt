/*
 * Holds default social login permissions, the fb permission strings and the vk VKScope values,
 * which Gson replaces when the "fb" or "vk" keys are present.
 */
package com.services

import com.google.gson.annotations.SerializedName
import com.vk.api.sdk.auth.VKScope

/**
 * Only fb is a MutableList, so callers can add permissions to it after construction, while vk
 * stays read-only.
 */
data class SocialPermissionsModel(
    @SerializedName("fb")
    val fb: MutableList<String> = mutableListOf(
        "public_profile",
        "user_birthday",
        "email",
        "user_gender",
        "user_location"
    ),
    @SerializedName("vk")
    val vk: List<VKScope> = listOf(
        VKScope.EMAIL,
        VKScope.FRIENDS,
        VKScope.STATUS,
        VKScope.PHOTOS,
        VKScope.OFFLINE
    )
)

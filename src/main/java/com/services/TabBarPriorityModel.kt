/*
 * Nested inside SocialSettingsModel; the JSON keys default and items map here, and both stay null
 * when absent.
 */
package com.services

import com.google.gson.annotations.SerializedName

data class TabBarPriorityModel(
    @SerializedName("default")
    val defaultTab: String? = null,
    @SerializedName("items")
    val items: Array<String>? = null
)

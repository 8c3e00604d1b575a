/*
 * Holds a ban record parsed from JSON; each property takes the key named in its SerializedName.
 */
package com.lanritia

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep their defaults, such as country ZZ.
 */
data class BanData(
    @SerializedName("BanId") val banID: Long = 0,
    @SerializedName("Country") val country: String = "ZZ",
    @SerializedName("Reason") val reason: Long = 0,
    @SerializedName("Picture") val picture: String? = null,
    @SerializedName("Quote") val quote: String = "",
    @SerializedName("ExpiresAt") val expiresAt: String? = null,
    @SerializedName("Duration") val duration: Long = 0
)

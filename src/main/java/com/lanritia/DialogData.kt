/*
 * Carries dialog settings from JSON and nests a DialogUser under the user key.
 */
package com.lanritia

import com.google.gson.annotations.SerializedName

/**
 * Only translate and language are var, so they can change after parsing.
 */
data class DialogData(
    @SerializedName("translate") var translate: Boolean = false,
    @SerializedName("language") var language: String = "en",
    @SerializedName("preview") val preview: String? = null,
    @SerializedName("user") val user: DialogUser? = null,

    // dialog part
    @SerializedName("extmap_allow_mixed")
    val extmapAllowMixed: Boolean = true,
    // end dialog part
)

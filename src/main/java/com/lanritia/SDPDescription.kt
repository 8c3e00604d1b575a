/*
 * A Gson-mapped pair of nullable strings: SDP text and its type.
 */
package com.lanritia

import com.google.gson.annotations.SerializedName

data class SDPDescription(
    @SerializedName("sdp")
    val sdp: String?,
    @SerializedName("type")
    val type: String?
)

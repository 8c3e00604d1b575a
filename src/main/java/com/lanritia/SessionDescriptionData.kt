/*
 * A Gson-mapped session description: a "hasStream" flag plus a nullable SDPDescription nested
 * under "description".
 */
package com.lanritia

import com.google.gson.annotations.SerializedName

data class SessionDescriptionData(
    @SerializedName("hasStream")
    val isHasStream: Boolean = true,
    @SerializedName("description")
    val sdpDescription: SDPDescription?
)

package com.lanritia

import com.google.gson.annotations.SerializedName

/**
 * One ICE candidate as the chat server relays it.
 */
data class IceCandidateData(
    @SerializedName("sdpMid")
    val sdpMid: String?,
    @SerializedName("sdpMLineIndex")
    val sdpMLineIndex: Int,
    @SerializedName("candidate")
    val sdp: String?
)

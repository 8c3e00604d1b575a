package com.lanritia

import com.google.gson.annotations.SerializedName

/**
 * The GPP request: what the service wants from the partner's video.
 */
data class RequestedInterlocutorVideoFrameData(
    @SerializedName("GetQuotes")
    val getQuotes: Boolean = false,
    @SerializedName("GetReportPics")
    val getReportPics: Boolean = false,
    @SerializedName("GetFaceData")
    val getFaceData: Boolean = false
)

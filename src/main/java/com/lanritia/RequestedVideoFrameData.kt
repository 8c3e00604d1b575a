/*
 * Three boolean flags read and written by Gson under the "GetQuotes", "GetReportPics" and
 * "GetFaceData" keys; a missing key leaves its flag false.
 */
package com.lanritia

import com.google.gson.annotations.SerializedName

data class RequestedVideoFrameData(
    @SerializedName("GetQuotes")
    val getQuotes: Boolean = false,
    @SerializedName("GetReportPics")
    val getReportPics: Boolean = false,    @SerializedName("GetFaceData")
    val getFaceData: Boolean = false
)

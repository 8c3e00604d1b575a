/*
 * Gson-mapped video frame response in which every field is optional except base64ReportedImages,
 * which defaults to the text of an empty JSON array.
 */
package com.lanritia

import com.google.gson.annotations.SerializedName

data class VideoFrameResponseData (

    @SerializedName("FaceData")
    var rectFaces: List<HashMap<String, Int>>? = null,
    @SerializedName("FaceDataError")
    var faceDetectionError: Int? = null,
    @SerializedName("Pic")
    var base64Image: String? = null,
    @SerializedName("Quotes")
    var encodedQuotes: String? = null,
    @SerializedName("ReportPics")
    var base64ReportedImages: String = "[]"

)

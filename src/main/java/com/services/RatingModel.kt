/*
 * Gson fills this from rating_review; every parameter has a default, so fields missing from the
 * JSON keep these values.
 */
package com.services

import com.google.gson.annotations.SerializedName

data class RatingModel(
    @SerializedName("reviewType")
    var reviewType: Int = RatingState.NextOnly.value,
    @SerializedName("connectionCount")
    val connectionCount: Int = -1,
    @SerializedName("connectionTime")
    val connectionTime: Int = 10 * 60
)

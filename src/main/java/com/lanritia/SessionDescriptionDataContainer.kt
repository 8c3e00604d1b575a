/*
 * Wraps nullable SessionDescriptionData under "Data" with a pair id read from the "PairId" key; a
 * missing id is 0.
 */
package com.lanritia

import com.google.gson.annotations.SerializedName

data class SessionDescriptionDataContainer(
    @SerializedName("Data")
    val sessionDescriptionData: SessionDescriptionData?,
    @SerializedName("PairId")
    val pairId: Long = 0L
)

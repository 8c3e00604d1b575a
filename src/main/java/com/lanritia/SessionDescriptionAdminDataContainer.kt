/*
 * Wraps nullable SessionDescriptionData under "Data" with a numeric id read from the "Id" key; a
 * missing id is 0.
 */
package com.lanritia

import com.google.gson.annotations.SerializedName

data class SessionDescriptionAdminDataContainer(
    @SerializedName("Data")
    val sessionDescriptionData: SessionDescriptionData?,
    @SerializedName("Id")
    val pairId: Long = 0L
)

package com.lanritia

import com.google.gson.annotations.SerializedName

/**
 * The OIC payload: an ICE candidate of the admin stream and the admin's id.
 */
data class IceCandidateAdminDataContainer(
    @SerializedName("Data")
    val iceCandidateData: IceCandidateData,
    @SerializedName("Id")
    val peerId: Long
)

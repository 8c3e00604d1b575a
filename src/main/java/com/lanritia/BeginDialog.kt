package com.lanritia

import com.google.gson.annotations.SerializedName

/**
 * JSON keys come from SerializedName, so properties can be renamed freely but those strings must
 * stay.
 */
data class BeginDialog(
    @SerializedName("PairId") val pairId: Long = 0,
    @SerializedName("Master") val isMaster: Boolean = false,
    @SerializedName("Country") val country: String = "ZZ",

    @SerializedName("Gender") val gender: Int = 1,
    @SerializedName("BlFrame") val blackFrame: Boolean = false,
    @SerializedName("DialogData") val dialogData: String?,
    @SerializedName("TurnAddr") val turnAddress: String?,
    @SerializedName("BlockId") val blockUserId: String?
)

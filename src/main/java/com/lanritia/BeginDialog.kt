package com.lanritia

import com.google.gson.annotations.SerializedName

/**
 * JSON keys come from SerializedName, so properties can be renamed freely but those strings must
 * stay. Every property has a default, so Gson builds it with the no-argument constructor and a
 * missing key keeps its default.
 */
data class BeginDialog(
    @SerializedName("PairId") val pairId: Long = 0,
    @SerializedName("Master") val isMaster: Boolean = false,
    @SerializedName("Country") val country: String = "ZZ",

    @SerializedName("Gender") val gender: Int = 1,
    @SerializedName("BlFrame") val blackFrame: Boolean = false,
    @SerializedName("DialogData") val dialogData: String? = null,
    @SerializedName("TurnAddr") val turnAddress: String? = null,
    @SerializedName("BlockId") val blockUserId: String? = null
)

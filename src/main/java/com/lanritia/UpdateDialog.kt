/*
 * Wraps one nullable string read through Gson from the "Data" key.
 */
package com.lanritia

import com.google.gson.annotations.SerializedName

data class UpdateDialog(
    @SerializedName("Data")
    val dialogData: String?
)

/*
 * Gson reads the unbanForKidsDisabled JSON key into this read-only flag, which defaults to true.
 */
package com.services

import com.google.gson.annotations.SerializedName

data class UnbanConditionsModel(
    @SerializedName("unbanForKidsDisabled")
    val unbanForKidsDisabled: Boolean = true
)

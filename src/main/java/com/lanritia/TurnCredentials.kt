/*
 * Nullable user and password strings read from the "User" and "Password" keys.
 */
package com.lanritia

import com.google.gson.annotations.SerializedName

data class TurnCredentials(
    @SerializedName("User")
    val user: String? = null,
    @SerializedName("Password")
    val password: String? = null
)

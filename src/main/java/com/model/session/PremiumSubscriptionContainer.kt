/*
 * Gson wrapper exposing an optional premium_subscription object from a JSON payload.
 */
package com.model.session

import com.google.gson.annotations.SerializedName

data class PremiumSubscriptionContainer(
    @SerializedName("premium_subscription")
    val premiumSubscription: PremiumSubscription? = null
)

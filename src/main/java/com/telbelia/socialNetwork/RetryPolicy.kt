package com.telbelia.socialNetwork

//R/ Retry
class RetryPolicy(
    val maxRetryCount: Int = 5,
    var retryCount: Int = maxRetryCount,
    var retryDelay: Long = 1000L,
    val retryMultiplier: Float = 1.5f,
    val maxRetryDelay: Long = 3000L
)

package com.utils

import android.util.Log

/**
 * Records non-fatal errors of the network workers.
 */
object ErrorHelper {
    fun recordException(throwable: Throwable) {
        Log.w("ErrorHelper", throwable.message ?: throwable.toString(), throwable)
    }
}

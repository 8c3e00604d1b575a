/*
 * Gson fills this from connection_params; if websocket_timeouts is missing, the four-value default
 * list is kept.
 */
package com.services

import com.google.gson.annotations.SerializedName

data class ReconnectionModel(
    @SerializedName("websocket_timeouts")
    var webSocketTimeouts: ArrayList<Int> = arrayListOf(0, 500, 2000, 5000)
)

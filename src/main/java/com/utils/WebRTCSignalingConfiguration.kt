package com.utils

/**
 * ICE configuration of the video calls: the TURN credentials from the chat server (TUC) and the
 * admin TURN server from the remote config.
 */
object WebRTCSignalingConfiguration {
    var turnUser: String? = null
        private set
    var turnPassword: String? = null
        private set
    var adminTurnServer: String? = null
        private set

    fun setupCredentials(user: String?, password: String?) {
        turnUser = user
        turnPassword = password
    }

    fun setDefaultTurnServerForAdmin(server: String) {
        adminTurnServer = server
    }
}

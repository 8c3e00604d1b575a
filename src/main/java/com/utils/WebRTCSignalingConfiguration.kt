package com.utils

import com.chat.ruletka.utils.SignalingParams
import org.webrtc.PeerConnection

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

    /** SignalingParams' ICE servers, its hosted TURN entries carrying the TURN credentials once set. */
    fun iceServers(): List<PeerConnection.IceServer> {
        val user = turnUser
        val password = turnPassword
        if (user != null && password != null) SignalingParams.addCredentialsToTurnServer(user, password)
        return SignalingParams.defaultInstance().iceServers
    }

    /** The admin TURN server with the TURN credentials when the remote config set one, else iceServers(). */
    fun adminIceServers(): List<PeerConnection.IceServer> {
        val server = adminTurnServer ?: return iceServers()
        return listOf(
            PeerConnection.IceServer.builder(server)
                .setUsername(turnUser ?: "")
                .setPassword(turnPassword ?: "")
                .createIceServer()
        )
    }
}

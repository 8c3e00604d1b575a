/*
 * Reacts to WebRTC events for one admin peer connection, identified by peerId. ICE candidates
 * found locally are moved to the UI thread and sent through the interactor as text. A connection
 * whose ICE state becomes closed, failed or disconnected is handed to the stream manager's admin
 * list. The other callbacks only log or do nothing.
 */
package com.lanritia

import android.util.Log
import com.google.gson.GsonBuilder
import com.utils.ThreadUtils
import org.webrtc.AudioTrack
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.VideoTrack
import peerconnection.AdminPeerConnectionHolder
import peerconnection.PeerConnectionListener

internal class AdminPeerConnectionObserver(
    private val interactor: VideoChatInteractor,
    private val adminConnectionHolder: AdminPeerConnectionHolder,
    private val peerId: Long
) : PeerConnectionListener {

    override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
        Log.d(interactor.tag, "onSignalingChange" + signalingState)


    }

    /**
     * Only these three states hand the connection over. Any other state leaves it alone, and a
     * null streamManager or list skips the add.
     */
    override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
        if (iceConnectionState == PeerConnection.IceConnectionState.CLOSED ||
            iceConnectionState == PeerConnection.IceConnectionState.FAILED ||
            iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
            interactor.streamManager?.adminPeerConnectionsList?.add(adminConnectionHolder.peerConnection)
        }
    }


    override fun onIceCandidate(candidate: IceCandidate) {
        // Sending happens on the UI thread, not on the WebRTC callback thread that reports the
        // candidate.
        ThreadUtils.runOnUiThread { sendIceCandidate(candidate, peerId, interactor) }
    }


    override fun onAddStream(mediaStream: MediaStream) {

    }

    override fun onRemoveStream(mediaStream: MediaStream) {

    }

    override fun onAddAudioTrack(audioTrack: AudioTrack?) {
    }

    override fun onAddVideoTrack(videoTrack: VideoTrack?) {
    }

    companion object {
        fun sendIceCandidate(
            candidate: IceCandidate,
            peerId: Long,
            interactor: VideoChatInteractor
        ) {
            // The candidate's mid, line index and SDP are wrapped together with the peer id. They
            // are serialized with HTML escaping off, so characters such as '=' or '<' stay literal
            // in the JSON, and the JSON is sent after the three letters OIC.
            val gson = GsonBuilder().disableHtmlEscaping().create()
            val iceCandidateData = IceCandidateData(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp)
            val iceCandidateAdminDataContainer = IceCandidateAdminDataContainer(iceCandidateData, peerId)
            interactor.sendText("OIC" + gson.toJson(iceCandidateAdminDataContainer, IceCandidateAdminDataContainer::class.java))
        }
    }
}

/*
 * Observes an admin peer connection and forwards part of its events to listener: signaling and ICE
 * connection state changes, new ICE candidates, and added and removed streams. The other callbacks
 * do nothing. Both properties are plain mutable fields set from outside, and events that arrive
 * while listener is null are dropped.
 */
package peerconnection

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection

/**
 * An admin (moderator) peer connection and the observer that hands its events to the listener.
 */
class AdminPeerConnectionHolder : PeerConnection.Observer {
    var peerConnection: PeerConnection? = null
    var listener: PeerConnectionListener? = null

    override fun onSignalingChange(newState: PeerConnection.SignalingState) {
        listener?.onSignalingChange(newState)
    }

    override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
        listener?.onIceConnectionChange(newState)
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
    }

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {
    }

    override fun onIceCandidate(candidate: IceCandidate) {
        listener?.onIceCandidate(candidate)
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
    }

    override fun onAddStream(stream: MediaStream) {
        listener?.onAddStream(stream)
        // An added stream also yields its first audio and video track, or null when it has none,
        // so the listener gets three calls in order: stream, audio, video.
        listener?.onAddAudioTrack(stream.audioTracks.firstOrNull())
        listener?.onAddVideoTrack(stream.videoTracks.firstOrNull())
    }

    override fun onRemoveStream(stream: MediaStream) {
        listener?.onRemoveStream(stream)
    }

    override fun onDataChannel(dataChannel: DataChannel) {
    }

    override fun onRenegotiationNeeded() {
    }
}

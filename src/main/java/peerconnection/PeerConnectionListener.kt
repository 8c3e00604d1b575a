package peerconnection

import org.webrtc.AudioTrack
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.VideoTrack

/**
 * The events of a peer connection that its owner handles (AdminPeerConnectionHolder hands them on).
 */
interface PeerConnectionListener {
    fun onSignalingChange(signalingState: PeerConnection.SignalingState)
    fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState)
    fun onIceCandidate(candidate: IceCandidate)
    fun onAddStream(mediaStream: MediaStream)
    fun onRemoveStream(mediaStream: MediaStream)
    fun onAddAudioTrack(audioTrack: AudioTrack?)
    fun onAddVideoTrack(videoTrack: VideoTrack?)
}

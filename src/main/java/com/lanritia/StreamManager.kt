package com.lanritia

import android.content.Context
import com.chat.ruletka.PublicHeaderDef
import com.velraria.DeviceManager
import org.webrtc.Camera1Enumerator
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import peerconnection.AdminPeerConnectionHolder

/**
 * The WebRTC side of the session: the camera and microphone stream, the dialog's peer connection
 * and the admin peer connections.
 */
class StreamManager(context: Context) {
    val eglBase: EglBase = EglBase.create()
    val localStream: MediaStream
    var peerConnection: PeerConnection? = null
        private set
    /** Admin connections that ended, waiting to be closed. */
    var adminPeerConnectionsList: MutableList<PeerConnection?>? = ArrayList()
    /** The admin connections by the admin's id. */
    val adminPeerConnections = HashMap<Long, AdminPeerConnectionHolder>()
    private val factory: PeerConnectionFactory
    private val capturer: VideoCapturer?

    init {
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions()
        )
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory()
        val enumerator = Camera1Enumerator(false)
        val videoSource = factory.createVideoSource(false)
        capturer = DeviceManager.getDeviceName(true, enumerator)?.let { enumerator.createCapturer(it, null) }
        capturer?.initialize(
            SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext), context, videoSource.capturerObserver
        )
        capturer?.startCapture(PublicHeaderDef.MAX_CAM_W, PublicHeaderDef.MAX_CAM_H, PublicHeaderDef.MAX_CAM_FPS)
        localStream = factory.createLocalMediaStream("ARDAMS" + System.nanoTime())
        localStream.addTrack(factory.createVideoTrack("ARDAMSv0", videoSource))
        localStream.addTrack(factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(MediaConstraints())))
    }

    /**
     * A new connection carrying the local stream; it replaces the dialog's connection.
     */
    fun createPeerConnection(iceServers: List<PeerConnection.IceServer>, observer: PeerConnection.Observer): PeerConnection? {
        closePeerConnection()
        val connection = factory.createPeerConnection(PeerConnection.RTCConfiguration(iceServers), observer)
        connection?.addStream(localStream)
        peerConnection = connection
        return connection
    }

    /**
     * A connection that sends the local stream to an admin; the dialog's connection stays.
     */
    fun createAdminPeerConnection(iceServers: List<PeerConnection.IceServer>, observer: PeerConnection.Observer): PeerConnection? {
        val connection = factory.createPeerConnection(PeerConnection.RTCConfiguration(iceServers), observer)
        connection?.addStream(localStream)
        return connection
    }

    fun closePeerConnection() {
        peerConnection?.close()
        peerConnection = null
    }
}

package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.List;

/** Two peer connections exchange offer, answer and ICE as the server relays them (as text). */
@RunWith(RobolectricTestRunner.class)
public class WebRtcSignallingTest {
    /** One side: its peer connection and what its observers were told. */
    static class Side implements PeerConnection.Observer, SdpObserver {
        final PeerConnection pc;
        final List<IceCandidate> candidates = new ArrayList<>();
        MediaStream remoteStream;
        PeerConnection.IceConnectionState iceState;
        SessionDescription created;

        Side(PeerConnectionFactory factory, String streamId) {
            pc = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), this);
            MediaStream stream = factory.createLocalMediaStream(streamId);
            stream.addTrack(factory.createVideoTrack(streamId + "v0", factory.createVideoSource(false)));
            stream.addTrack(factory.createAudioTrack(streamId + "a0", factory.createAudioSource(new MediaConstraints())));
            pc.addStream(stream);
        }

        /** The description as it arrives from the server: type and SDP text only. */
        SessionDescription relayed() {
            return new SessionDescription(SessionDescription.Type.fromCanonicalForm(created.type.canonicalForm()), created.description);
        }

        public void onCreateSuccess(SessionDescription sdp) { created = sdp; }
        public void onSetSuccess() { }
        public void onCreateFailure(String error) { throw new AssertionError(error); }
        public void onSetFailure(String error) { throw new AssertionError(error); }
        public void onSignalingChange(PeerConnection.SignalingState newState) { }
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) { iceState = newState; }
        public void onIceConnectionReceivingChange(boolean receiving) { }
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) { }
        public void onIceCandidate(IceCandidate candidate) { candidates.add(candidate); }
        public void onIceCandidatesRemoved(IceCandidate[] candidates) { }
        public void onAddStream(MediaStream stream) { remoteStream = stream; }
        public void onRemoveStream(MediaStream stream) { }
        public void onDataChannel(DataChannel dataChannel) { }
        public void onRenegotiationNeeded() { }
    }

    private static void relayCandidates(Side from, Side to) {
        for (IceCandidate c : from.candidates) {
            assertTrue(to.pc.addIceCandidate(new IceCandidate(c.sdpMid, c.sdpMLineIndex, c.sdp)));
        }
    }

    @Test
    public void offerAnswerAndIceConnectBothSidesAndShowTheRemoteVideo() {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                .builder(RuntimeEnvironment.getApplication()).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        Side caller = new Side(factory, "streamA");
        Side callee = new Side(factory, "streamB");

        caller.pc.createOffer(caller, new MediaConstraints());
        ShadowLooper.idleMainLooper();
        caller.pc.setLocalDescription(caller, caller.created);
        callee.pc.setRemoteDescription(callee, caller.relayed());
        callee.pc.createAnswer(callee, new MediaConstraints());
        ShadowLooper.idleMainLooper();
        callee.pc.setLocalDescription(callee, callee.created);
        caller.pc.setRemoteDescription(caller, callee.relayed());
        ShadowLooper.idleMainLooper();
        assertEquals(2, caller.candidates.size());
        relayCandidates(caller, callee);
        relayCandidates(callee, caller);
        ShadowLooper.idleMainLooper();

        assertEquals("streamA", callee.remoteStream.getId());
        assertEquals("streamB", caller.remoteStream.getId());
        assertEquals(PeerConnection.IceConnectionState.CONNECTED, caller.iceState);
        assertEquals(PeerConnection.IceConnectionState.CONNECTED, callee.iceState);

        SurfaceViewRenderer renderer = new SurfaceViewRenderer(RuntimeEnvironment.getApplication());
        renderer.init(EglBase.create().getEglBaseContext(), null);
        Bitmap[] received = new Bitmap[1];
        renderer.addFrameListener(bitmap -> received[0] = bitmap, 0.5f);
        callee.remoteStream.videoTracks.get(0).addSink(renderer);
        ShadowLooper.idleMainLooper();
        assertNotNull(received[0]);
        assertTrue(received[0].getWidth() > 0);
    }
}

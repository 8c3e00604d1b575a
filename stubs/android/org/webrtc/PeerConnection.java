// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): a peer
// connection without networking. createOffer/createAnswer write a plain SDP (one video and one
// audio m-line with the added stream's msid), setLocalDescription gathers one loopback host
// candidate per m-line, setRemoteDescription hands on a remote stream made from the remote msid
// lines, and with both descriptions and a remote candidate the ICE state goes CHECKING ->
// CONNECTED. State changes happen in the call; every callback is posted to the main looper.
package org.webrtc;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PeerConnection {
    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    /** One m= section of an SDP: its kind, mid and msid (stream and track id, null when absent). */
    private static class MediaSection {
        String kind;
        String mid;
        String streamId;
        String trackId;
    }

    private static final Random RANDOM = new Random();

    private final Observer observer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private int sessionVersion = 1;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private SessionDescription localDescription;
    private List<MediaSection> remoteSections;
    private boolean gathered;
    private boolean remoteCandidateAdded;
    private MediaStream remoteStream;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    /**
     * Adding a stream fires no onRenegotiationNeeded here, which the library does.
     */
    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    /**
     * The constraints are ignored here, so options such as the library's OfferToReceiveAudio have
     * no effect.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState == SignalingState.CLOSED) {
            handler.post(() -> sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed."));
            return;
        }
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, localSdp());
        handler.post(() -> sdpObserver.onCreateSuccess(offer));
    }

    /**
     * The answer is built from the local streams alone, always video then audio, whereas the
     * library's answer follows the m-lines of the remote offer.
     */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER && signalingState != SignalingState.HAVE_LOCAL_PRANSWER) {
            handler.post(() -> sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription."));
            return;
        }
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, localSdp());
        handler.post(() -> sdpObserver.onCreateSuccess(answer));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = nextState(sdp.type, true);
        if (next == null) {
            String error = "Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState;
            handler.post(() -> sdpObserver.onSetFailure(error));
            return;
        }
        localDescription = sdp;
        changeSignalingState(next);
        handler.post(sdpObserver::onSetSuccess);
        if (!gathered) {
            gathered = true;
            gatherCandidates(mediaSections(sdp.description));
        }
        maybeConnect();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = nextState(sdp.type, false);
        // Only the leading "v=" is checked; the library parses the whole SDP and rejects a
        // malformed one.
        if (next == null || sdp.description == null || !sdp.description.startsWith("v=")) {
            String reason = next == null ? "Called in wrong state: " + signalingState : "Failed to parse SessionDescription.";
            handler.post(() -> sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: " + reason));
            return;
        }
        remoteSections = mediaSections(sdp.description);
        changeSignalingState(next);
        addRemoteStream();
        handler.post(sdpObserver::onSetSuccess);
        maybeConnect();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteSections == null || signalingState == SignalingState.CLOSED) return false;
        boolean known = candidate.sdpMLineIndex >= 0 && candidate.sdpMLineIndex < remoteSections.size();
        for (MediaSection section : remoteSections) known |= section.mid.equals(candidate.sdpMid);
        // The candidate line is checked only for its "candidate:" prefix, not parsed as the
        // library does.
        if (!known || candidate.sdp == null || !candidate.sdp.startsWith("candidate:")) return false;
        remoteCandidateAdded = true;
        maybeConnect();
        return true;
    }

    public void close() {
        if (signalingState == SignalingState.CLOSED) return;
        changeIceConnectionState(IceConnectionState.CLOSED);
        changeSignalingState(SignalingState.CLOSED);
        if (remoteStream != null) removeRemoteStream();
    }

    /**
     * The local streams are only dropped from the list, not disposed, whereas the library's
     * dispose also disposes each of them.
     */
    public void dispose() {
        close();
        localStreams.clear();
    }

    /** The signaling state after setting a description of this type, or null where it may not be set. */
    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        SignalingState offered = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        SignalingState answerable = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        SignalingState pranswered = local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
        if (type == SessionDescription.Type.OFFER) {
            return signalingState == SignalingState.STABLE || signalingState == offered ? offered : null;
        }
        if (signalingState != answerable && signalingState != pranswered) return null;
        return type == SessionDescription.Type.ANSWER ? SignalingState.STABLE : pranswered;
    }

    private void changeSignalingState(SignalingState state) {
        if (signalingState == state) return;
        signalingState = state;
        handler.post(() -> observer.onSignalingChange(state));
    }

    private void changeIceConnectionState(IceConnectionState state) {
        iceConnectionState = state;
        handler.post(() -> observer.onIceConnectionChange(state));
    }

    /**
     * The state reaches CONNECTED on the next main-loop turn with no connectivity check, and never
     * becomes COMPLETED, FAILED or DISCONNECTED, which the library can report.
     */
    private void maybeConnect() {
        if (iceConnectionState != IceConnectionState.NEW || localDescription == null || remoteSections == null
                || !remoteCandidateAdded) {
            return;
        }
        changeIceConnectionState(IceConnectionState.CHECKING);
        handler.post(() -> {
            if (iceConnectionState == IceConnectionState.CHECKING) changeIceConnectionState(IceConnectionState.CONNECTED);
        });
    }

    /**
     * The ICE servers of the configuration are never used; the library gathers from the device's
     * interfaces and from any STUN or TURN servers given.
     */
    private void gatherCandidates(List<MediaSection> sections) {
        int port = 10000 + (int) (sessionId % 50000);
        handler.post(() -> {
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            for (int i = 0; i < sections.size(); i++) {
                observer.onIceCandidate(new IceCandidate(sections.get(i).mid, i,
                        "candidate:" + (i + 1) + " 1 udp 2122260223 127.0.0.1 " + (port + i) + " typ host"));
            }
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        });
    }

    /** Makes the remote stream from the msid of the remote description, replacing one of another id. */
    private void addRemoteStream() {
        String streamId = null;
        for (MediaSection section : remoteSections) {
            if (streamId == null) streamId = section.streamId;
        }
        if (streamId == null || remoteStream != null && remoteStream.getId().equals(streamId)) return;
        if (remoteStream != null) removeRemoteStream();
        int hash = streamId.hashCode() * 0x9E3779B1;
        int colour = 0xFF404040 + ((hash ^ hash >>> 15) & 0x7F7F7F);
        MediaStream stream = new MediaStream(streamId);
        for (MediaSection section : remoteSections) {
            if (!streamId.equals(section.streamId)) continue;
            if (section.kind.equals("video")) stream.addTrack(new VideoTrack(section.trackId, colour));
            if (section.kind.equals("audio")) stream.addTrack(new AudioTrack(section.trackId));
        }
        remoteStream = stream;
        handler.post(() -> observer.onAddStream(stream));
    }

    /** Stops the remote video (its frames) and tells the observer the remote stream is gone. */
    private void removeRemoteStream() {
        MediaStream removed = remoteStream;
        remoteStream = null;
        for (VideoTrack track : removed.videoTracks) track.dispose();
        handler.post(() -> observer.onRemoveStream(removed));
    }

    /**
     * Further tracks and streams are left out of this SDP, and no ICE credentials or DTLS
     * fingerprint are written, unlike the library's SDP.
     */
    private String localSdp() {
        MediaStream videoStream = null;
        MediaStream audioStream = null;
        for (MediaStream stream : localStreams) {
            if (videoStream == null && !stream.videoTracks.isEmpty()) videoStream = stream;
            if (audioStream == null && !stream.audioTracks.isEmpty()) audioStream = stream;
        }
        StringBuilder sdp = new StringBuilder("v=0\r\n")
                .append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\nt=0 0\r\na=msid-semantic: WMS");
        if (!localStreams.isEmpty()) sdp.append(' ').append(localStreams.get(0).getId());
        sdp.append("\r\n");
        appendSection(sdp, "video", "0", "96", "VP8/90000", videoStream, videoStream == null ? null : videoStream.videoTracks.getFirst());
        appendSection(sdp, "audio", "1", "111", "opus/48000/2", audioStream, audioStream == null ? null : audioStream.audioTracks.getFirst());
        return sdp.toString();
    }

    private static void appendSection(StringBuilder sdp, String kind, String mid, String payload, String codec,
                                      MediaStream stream, MediaStreamTrack track) {
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(payload).append("\r\n")
                .append("c=IN IP4 0.0.0.0\r\n")
                .append("a=mid:").append(mid).append("\r\n");
        if (track == null) {
            sdp.append("a=recvonly\r\n");
        } else {
            sdp.append("a=sendrecv\r\na=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
        }
        sdp.append("a=rtpmap:").append(payload).append(' ').append(codec).append("\r\n");
    }

    private static List<MediaSection> mediaSections(String sdp) {
        List<MediaSection> sections = new ArrayList<>();
        MediaSection section = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                section = new MediaSection();
                section.kind = line.substring(2).split(" ")[0];
                section.mid = String.valueOf(sections.size());
                sections.add(section);
            } else if (section != null && line.startsWith("a=mid:")) {
                section.mid = line.substring(6);
            } else if (section != null && line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).split(" ");
                section.streamId = ids[0];
                section.trackId = ids.length > 1 ? ids[1] : ids[0];
            }
        }
        return sections;
    }
}

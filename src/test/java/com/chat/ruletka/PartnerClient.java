/*
 * Acts as a second user of the chat service against LocalServer: connect fetches an identity and
 * then a login over two short-lived lobby sockets, opens a long-lived chat socket at the returned
 * address, logs in with LOG and waits for LGR. Each frame arriving on the chat socket is recorded
 * in frames for tests to find by prefix, and BGD, WRD and ICE frames also drive a WebRTC peer
 * connection that answers the app's offer and sends back its own ICE candidates. A frame is a
 * three-letter code followed by a JSON object, encoded and decoded by Coders built from the first
 * binary message on each socket.
 */
package com.chat.ruletka;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.Coders;
import localserver.LocalServer;
import localserver.Waiting;

/**
 * A second chat client that speaks the service's protocol: it registers, logs in, searches, and
 * answers the app's offer with its own (stand-in) peer connection.
 */
class PartnerClient {
    /**
     * Written on the socket's thread by onFrame and read on the test thread by hasFrame; every
     * access locks on the list itself.
     */
    final List<String> frames = new ArrayList<>();
    /**
     * The nanoTime suffix gives each instance its own stream id, which also prefixes the video
     * track id.
     */
    final String streamId = "partner" + System.nanoTime();
    /**
     * Set from each BGD frame on the socket's thread and sent with CHT, WRD and ICE frames; 0
     * until a pairing arrives.
     */
    long pairId;
    /**
     * Set by Observer.onAddStream; null until the app's stream reaches the peer connection.
     */
    MediaStream remoteStream;
    private final LocalServer server;
    private Socket chat;
    private PeerConnection peerConnection;

    PartnerClient(LocalServer server) {
        this.server = server;
    }

    /** One socket with the service's coders; the first binary frame is the key. */
    private static class Socket extends WebSocketClient {
        /**
         * Bounded at 100 entries; add throws IllegalStateException once it is full.
         */
        final BlockingQueue<String> replies = new ArrayBlockingQueue<>(100);
        final String hello;
        final java.util.function.Consumer<String> onFrame;
        Coders coders;

        Socket(String url, String hello, java.util.function.Consumer<String> onFrame) {
            super(URI.create(url));
            this.hello = hello;
            this.onFrame = onFrame;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            send(hello);
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            if (coders == null) {
                coders = new Coders(data);
                replies.add("");
            } else {
                String text = coders.decode(data);
                if (onFrame != null) onFrame.accept(text);
                else replies.add(text);
            }
        }

        /**
         * Needs coders, so it must not be called before the first binary message has arrived.
         */
        void sendCoded(String text) {
            send(coders.encode(text));
        }

        /**
         * Waits up to 10 seconds for the next reply and throws rather than return null.
         */
        String next() throws InterruptedException {
            String reply = replies.poll(10, TimeUnit.SECONDS);
            if (reply == null) throw new IllegalStateException("no reply");
            return reply;
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    /**
     * Each lobby request uses a fresh socket with hello "E": the first reply is the empty ready
     * signal, then the coded request goes out, one decoded reply is read and the socket is closed.
     */
    private String lobby(String request) throws Exception {
        Socket socket = new Socket(server.socketUrl() + "/lobby", "E", null);
        // A loaded machine may drop the opening now and then: one more try.
        if (!socket.connectBlocking(5, TimeUnit.SECONDS) || socket.replies.poll(5, TimeUnit.SECONDS) == null) {
            socket.close();
            socket = new Socket(server.socketUrl() + "/lobby", "E", null);
            socket.connectBlocking();
            socket.next();
        }
        socket.sendCoded(request);
        String reply = socket.next();
        socket.close();
        return reply;
    }

    /** Registers, logs in and logs in to the chat server. */
    void connect() throws Exception {
        // "R" yields an identity with UserId and Hmac, and "L" followed by that identity's JSON
        // yields a login holding ChatAddr.
        JSONObject identity = new JSONObject(lobby("R"));
        JSONObject login = new JSONObject(lobby("L" + identity));
        chat = new Socket(login.getString("ChatAddr"), "NCR{}", this::onFrame);
        chat.connectBlocking();
        // LOG may only be sent once coders exist, so this waits up to 10 seconds for the chat
        // socket's first binary message.
        Waiting.waitFor(() -> chat.coders != null, 10000);
        send("LOG", new JSONObject().put("UserId", identity.get("UserId")).put("Hmac", identity.get("Hmac")));
        waitFrame("LGR");
    }

    /** Sends over the chat socket; once closed, answers still posted by the peer connection are dropped. */
    void send(String code, JSONObject payload) {
        if (chat.isClosing() || chat.isClosed()) return;
        chat.sendCoded(code + payload);
    }

    void close() {
        chat.close();
    }

    boolean hasFrame(String prefix) {
        synchronized (frames) {
            for (String frame : frames) if (frame.startsWith(prefix)) return true;
        }
        return false;
    }

    void waitFrame(String prefix) {
        // Polls for up to 15 seconds; the failure message lists every frame seen so far.
        if (!Waiting.waitFor(() -> hasFrame(prefix), 15000)) throw new AssertionError("no " + prefix + " in " + frames);
    }

    /**
     * Runs on the socket's thread. The frame is recorded before parsing; the first three
     * characters are the code and the rest must be a JSON object, otherwise IllegalStateException
     * is thrown on that thread.
     */
    private void onFrame(String frame) {
        synchronized (frames) {
            frames.add(frame);
        }
        try {
            JSONObject payload = new JSONObject(frame.substring(3));
            switch (frame.substring(0, 3)) {
                case "BGD":
                    pairId = payload.getLong("PairId");
                    break;
                case "WRD":
                    answer(payload.getJSONObject("Data").getJSONObject("description"));
                    break;
                case "ICE":
                    JSONObject data = payload.getJSONObject("Data");
                    // ICE frames are applied to the peer connection built by an earlier WRD, so
                    // they must follow it.
                    peerConnection.addIceCandidate(new IceCandidate(data.getString("sdpMid"),
                            data.getInt("sdpMLineIndex"), data.getString("candidate")));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a new factory and peer connection for each offer with one local video track, sets the
     * offer as remote description and then asks for an answer; one SdpObserver gets both calls,
     * and on a created answer it sets the local description and sends it as a WRD frame with
     * hasStream true and the current pairId.
     */
    private void answer(JSONObject offer) {
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        MediaStream local = factory.createLocalMediaStream(streamId);
        local.addTrack(factory.createVideoTrack(streamId + "v0", factory.createVideoSource(false)));
        // An empty server list is passed, so no ICE servers are configured.
        peerConnection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), new Observer());
        peerConnection.addStream(local);
        SdpObserver sdp = new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription description) {
                peerConnection.setLocalDescription(this, description);
                try {
                    JSONObject desc = new JSONObject().put("sdp", description.description).put("type", "answer");
                    send("WRD", new JSONObject().put("Data", new JSONObject().put("hasStream", true).put("description", desc))
                            .put("PairId", pairId));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onSetSuccess() {
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
            }
        };
        // optString gives an empty sdp when the offer has none.
        peerConnection.setRemoteDescription(sdp, new SessionDescription(SessionDescription.Type.OFFER, offer.optString("sdp")));
        peerConnection.createAnswer(sdp, new MediaConstraints());
    }

    /**
     * Sends each local ICE candidate as an ICE frame with the current pairId and keeps the app's
     * stream; the remaining callbacks do nothing.
     */
    private class Observer implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            try {
                JSONObject data = new JSONObject().put("sdpMid", candidate.sdpMid)
                        .put("sdpMLineIndex", candidate.sdpMLineIndex).put("candidate", candidate.sdp);
                send("ICE", new JSONObject().put("Data", data).put("PairId", pairId));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onAddStream(MediaStream stream) {
            remoteStream = stream;
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState state) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(org.webrtc.DataChannel channel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }
}

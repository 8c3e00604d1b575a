// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): the
// callbacks of PeerConnection's offer/answer creation and of setting a description.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}

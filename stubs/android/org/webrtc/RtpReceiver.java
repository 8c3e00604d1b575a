// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): only a
// type for PeerConnection.Observer.onAddTrack, which the stand-in does not call.
package org.webrtc;

public class RtpReceiver {
}

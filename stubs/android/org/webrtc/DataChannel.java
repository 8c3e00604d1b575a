// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): only a
// type for PeerConnection.Observer.onDataChannel; the stand-in opens no data channels.
package org.webrtc;

public class DataChannel {
}

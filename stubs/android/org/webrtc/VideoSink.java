// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): a
// receiver of a video track's frames (a renderer).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}

// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): where a
// capturer hands its frames (a VideoSource's observer).
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}

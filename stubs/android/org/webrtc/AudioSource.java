// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): the
// microphone source of an audio track; it records nothing.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    public void dispose() {
    }
}

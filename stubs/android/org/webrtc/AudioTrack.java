// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): an audio
// track; it carries no sound.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}

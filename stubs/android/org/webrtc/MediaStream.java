// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): a named
// group of audio and video tracks.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public boolean removeTrack(AudioTrack track) {
        return audioTracks.remove(track);
    }

    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }

    public void dispose() {
        for (AudioTrack track : audioTracks) track.dispose();
        for (VideoTrack track : videoTracks) track.dispose();
        audioTracks.clear();
        videoTracks.clear();
    }
}

// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): a video
// track handing frames to its sinks. A local track passes on its source's captured frames; a
// remote track (made by PeerConnection from the remote description) sends a solid-colour frame to
// each sink added (posted) and then every 500 ms while it has sinks, until disposed.
package org.webrtc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    static final long FRAME_INTERVAL_MS = 500;

    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Bitmap remoteFrame;
    private final Runnable pump = this::pumpRemoteFrame;
    private boolean pumping;
    private boolean disposed;

    VideoTrack(String id) {
        super(id);
        remoteFrame = null;
    }

    /** A remote track whose frames are filled with the given colour. */
    VideoTrack(String id, int colour) {
        super(id);
        remoteFrame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        remoteFrame.eraseColor(colour);
    }

    public void addSink(VideoSink sink) {
        sinks.add(sink);
        if (remoteFrame == null) return;
        handler.post(() -> {
            if (!disposed && sinks.contains(sink)) sink.onFrame(new VideoFrame(remoteFrame, System.nanoTime()));
        });
        if (!pumping) {
            pumping = true;
            handler.postDelayed(pump, FRAME_INTERVAL_MS);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    private void pumpRemoteFrame() {
        if (disposed || sinks.isEmpty()) {
            pumping = false;
            return;
        }
        deliver(new VideoFrame(remoteFrame, System.nanoTime()));
        handler.postDelayed(pump, FRAME_INTERVAL_MS);
    }

    void deliver(VideoFrame frame) {
        if (disposed || !enabled()) return;
        for (VideoSink sink : sinks) sink.onFrame(frame);
    }

    @Override
    public void dispose() {
        disposed = true;
        sinks.clear();
        handler.removeCallbacks(pump);
        pumping = false;
    }
}

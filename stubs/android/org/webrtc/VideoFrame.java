// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): a video
// frame; instead of a native buffer it carries a Bitmap.
package org.webrtc;

import android.graphics.Bitmap;

public class VideoFrame {
    private final Bitmap bitmap;
    private final long timestampNs;

    public VideoFrame(Bitmap bitmap, long timestampNs) {
        this.bitmap = bitmap;
        this.timestampNs = timestampNs;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}

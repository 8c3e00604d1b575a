// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): only the
// listener that receives a copy of a rendered frame (see SurfaceViewRenderer.addFrameListener).
package org.webrtc;

import android.graphics.Bitmap;

public class EglRenderer {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}

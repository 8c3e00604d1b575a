// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): a source
// of frames that it hands to a CapturerObserver between startCapture and stopCapture.
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}

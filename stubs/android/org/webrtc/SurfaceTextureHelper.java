// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): the
// texture a camera capturer draws into; the stand-in's capturer needs none, so it holds nothing.
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}

// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): the
// shared OpenGL context of renderers and capturers; the stand-in draws with a Canvas, so it is empty.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}

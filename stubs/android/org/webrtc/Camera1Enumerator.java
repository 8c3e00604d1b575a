// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): one back
// and one front camera. Their capturer sends a solid-colour frame of the asked size (a colour per
// camera) to its observer every 500 ms while capturing, on the main looper.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String BACK = "Camera 0, Facing back, Orientation 90";
    private static final String FRONT = "Camera 1, Facing front, Orientation 270";

    /**
     * The flag is ignored: frames are always bitmaps here, while the library chooses texture or
     * byte-buffer frames by it.
     */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[] {BACK, FRONT};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return BACK.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Capturer(deviceName, eventsHandler);
    }

    private static class Capturer implements CameraVideoCapturer {
        private final CameraEventsHandler eventsHandler;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable pump = this::captureFrame;
        private String deviceName;
        private CapturerObserver observer;
        private Bitmap frame;
        private boolean firstFrame;

        Capturer(String deviceName, CameraEventsHandler eventsHandler) {
            this.deviceName = deviceName;
            this.eventsHandler = eventsHandler;
        }

        /**
         * The texture helper and context are dropped here; the library captures through them.
         */
        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            observer = capturerObserver;
        }

        /**
         * The framerate argument is ignored here; the library asks the camera for a rate near it.
         */
        @Override
        public void startCapture(int width, int height, int framerate) {
            handler.removeCallbacks(pump);
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            fillFrame();
            firstFrame = true;
            handler.post(() -> {
                if (eventsHandler != null) eventsHandler.onCameraOpening(deviceName);
                observer.onCapturerStarted(true);
            });
            handler.post(pump);
        }

        private void fillFrame() {
            frame.eraseColor(FRONT.equals(deviceName) ? 0xFF2E7D32 : 0xFF1565C0);
        }

        private void captureFrame() {
            observer.onFrameCaptured(new VideoFrame(frame, System.nanoTime()));
            if (firstFrame && eventsHandler != null) eventsHandler.onFirstFrameAvailable();
            firstFrame = false;
            handler.postDelayed(pump, VideoTrack.FRAME_INTERVAL_MS);
        }

        @Override
        public void stopCapture() {
            if (frame == null) return;
            frame = null;
            handler.removeCallbacks(pump);
            handler.post(() -> {
                observer.onCapturerStopped();
                if (eventsHandler != null) eventsHandler.onCameraClosed();
            });
        }

        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
            deviceName = FRONT.equals(deviceName) ? BACK : FRONT;
            if (frame != null) fillFrame();
            if (switchEventsHandler != null) {
                boolean front = FRONT.equals(deviceName);
                handler.post(() -> switchEventsHandler.onCameraSwitchDone(front));
            }
        }

        @Override
        public void dispose() {
            stopCapture();
        }
    }
}

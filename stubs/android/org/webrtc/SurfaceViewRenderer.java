// Stand-in for the WebRTC library (org.webrtc, native code that does not load on the JVM): a video
// view. Between init and release it keeps each frame's Bitmap and draws the latest one scaled into
// the view (with a Canvas instead of OpenGL), reports the first frame and size changes to its
// RendererEvents, and hands each registered frame listener one scaled copy of the next frame (a
// listener is called once, as in the real EglRenderer).
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class SurfaceViewRenderer extends View implements VideoSink {
    private final Map<EglRenderer.FrameListener, Float> frameListeners = new LinkedHashMap<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean initialized;
    private boolean mirror;
    private boolean firstFrameRendered;
    private volatile Bitmap frame;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        firstFrameRendered = false;
        initialized = true;
    }

    public void release() {
        initialized = false;
        rendererEvents = null;
        frame = null;
        synchronized (frameListeners) {
            frameListeners.clear();
        }
        postInvalidate();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        postInvalidate();
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        postInvalidate();
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        synchronized (frameListeners) {
            frameListeners.put(listener, scale);
        }
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        synchronized (frameListeners) {
            frameListeners.remove(listener);
        }
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (!initialized) return;
        Bitmap bitmap = videoFrame.getBitmap();
        Bitmap previous = frame;
        frame = bitmap;
        postInvalidate();
        RendererCommon.RendererEvents events = rendererEvents;
        if (events != null && (previous == null || previous.getWidth() != bitmap.getWidth() || previous.getHeight() != bitmap.getHeight())) {
            events.onFrameResolutionChanged(bitmap.getWidth(), bitmap.getHeight(), 0);
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (events != null) events.onFirstFrameRendered();
        }
        Map<EglRenderer.FrameListener, Float> listeners;
        synchronized (frameListeners) {
            listeners = new LinkedHashMap<>(frameListeners);
            frameListeners.clear();
        }
        for (Map.Entry<EglRenderer.FrameListener, Float> entry : listeners.entrySet()) {
            int width = Math.round(bitmap.getWidth() * entry.getValue());
            int height = Math.round(bitmap.getHeight() * entry.getValue());
            entry.getKey().onFrame(width == 0 || height == 0 ? null : Bitmap.createScaledBitmap(bitmap, width, height, true));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = frame;
        if (bitmap == null) return;
        float scaleX = getWidth() / (float) bitmap.getWidth();
        float scaleY = getHeight() / (float) bitmap.getHeight();
        float scale = scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        canvas.save();
        if (mirror) canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bitmap, null, new RectF(left, top, getWidth() - left, getHeight() - top), paint);
        canvas.restore();
    }
}

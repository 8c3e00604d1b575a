package com.chat.ruletka;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;

import org.webrtc.SurfaceViewRenderer;

/**
 * Renderer view that adds only a public drawing Path on top of SurfaceViewRenderer.
 */
public class AppRTCGLView extends SurfaceViewRenderer {
    public Path path = new Path();
    private Bitmap snapshotBitmap;
    private Point screenDimensions;

    public AppRTCGLView(Context context) {
        super(context);
    }
}

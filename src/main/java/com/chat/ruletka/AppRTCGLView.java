package com.chat.ruletka;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;

import com.chat.ruletka.webrtc.SurfaceViewRenderer1;

/**
 * Renderer view that adds only a public drawing Path on top of SurfaceViewRenderer1.
 */
public class AppRTCGLView extends SurfaceViewRenderer1 {
    public Path path = new Path();
    private Bitmap snapshotBitmap;
    private Point screenDimensions;

    public AppRTCGLView(Context context) {
        super(context);
    }
}

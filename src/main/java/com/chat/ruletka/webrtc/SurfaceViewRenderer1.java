package com.chat.ruletka.webrtc;

import android.content.Context;

/**
 * The app's name for the WebRTC video view: org.webrtc.SurfaceViewRenderer under another name.
 */
public class SurfaceViewRenderer1 extends org.webrtc.SurfaceViewRenderer {
    public SurfaceViewRenderer1(Context context) {
        super(context);
    }
}

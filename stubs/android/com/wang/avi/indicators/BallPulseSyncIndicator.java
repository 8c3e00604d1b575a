// Stand-in for AVLoadingIndicatorView's BallPulseSyncIndicator (com.wang.avi, not served by Maven
// Central): three dots in a row that bob up and down one after another.
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;

import com.wang.avi.Indicator;

public class BallPulseSyncIndicator extends Indicator {
    private static final long PERIOD_MS = 600;

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width() / 8f, b.height() / 4f);
        float step = b.width() / 3f;
        for (int i = 0; i < 3; i++) {
            double phase = 2 * Math.PI * ((SystemClock.uptimeMillis() + i * PERIOD_MS / 6) % PERIOD_MS) / PERIOD_MS;
            float y = b.exactCenterY() + (float) Math.sin(phase) * (b.height() / 2f - radius);
            canvas.drawCircle(b.left + step * (i + 0.5f), y, radius, paint);
        }
    }
}

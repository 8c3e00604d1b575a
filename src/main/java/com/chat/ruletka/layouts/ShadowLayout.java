/*
 * A plain View that paints a filled cyan square from (20, 20) to (100, 100) in raw pixels,
 * whatever the density or the view's size.
 */
package com.chat.ruletka.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ShadowLayout extends View {
    /**
     * Made and set up once, then reused on each draw.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowLayout(Context context) {
        super(context);
        this.paint.setColor(Color.CYAN);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(20, 20, 100, 100, paint);
    }
}

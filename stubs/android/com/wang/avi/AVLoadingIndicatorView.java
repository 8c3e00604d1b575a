// Stand-in for AVLoadingIndicatorView (com.wang.avi, not served by Maven Central): a view that draws
// its indicator and redraws it every frame while shown; hide() makes it GONE as the library does.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private Indicator indicator;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicator.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicator == null) {
            return;
        }
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        indicator.draw(canvas);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}

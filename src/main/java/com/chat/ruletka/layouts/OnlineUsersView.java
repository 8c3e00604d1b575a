/*
 * A status line with a coloured dot to the left of white text. A positive count shows green with
 * "count + users-online string"; zero or a negative count shows red with the no-connection string;
 * updateWithMessage shows any text with a red dot. The last count is kept so that updateLang can
 * reload both strings from resources and redraw. Each update installs a new background Drawable
 * that paints the dot inside the label's left padding.
 */
package com.chat.ruletka.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chat.ruletka.R;

public class OnlineUsersView extends FrameLayout {
    private Context       context;
    private TextView      label;
    private String        text;
    private String        noConnectionText;
    /**
     * Only updateViewWithCount writes this, so after a custom message, updateLang brings back the
     * count display.
     */
    private int           preCount   = 0;
    private LayoutParams  textParams;

    public OnlineUsersView(Context context) {
        super(context);
        this.context = context;
        this.text    = this.context.getResources().getString(R.string.users_online);
        this.noConnectionText   = this.context.getResources().getString(R.string.no_active_internet_connections);
        this.label     = new TextView(this.context);
        this.label.setTextColor(Color.WHITE);
        // Until the first update, the label shows a zero count with no dot and no left padding.
        this.label.setText(String.format("%d %s", 0, this.text));
        this.label.setGravity(Gravity.CENTER);
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        this.textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.label.setLayoutParams(this.textParams);
        this.addView(this.label);
    }

    /**
     * Call after the app language changes, so the cached strings match the new resources.
     */
    public void updateLang() {
        this.text    = this.context.getResources().getString(R.string.users_online);
        this.noConnectionText   = this.context.getResources().getString(R.string.no_active_internet_connections);
        updateViewWithCount(this.preCount);
    }

    public void updateWithMessage(String message) {
        int backcolor = Color.RED;
        updateView(message, backcolor);
    }

    public void updateViewWithCount(int count) {
        this.preCount = count;
        int backcolor = Color.RED;
        String message;
        // A count of 0 is treated as no connection, not as zero users online.
        if (count>0) {
            backcolor = Color.GREEN;
            // String.format uses the default locale, so the digits follow that locale's
            // formatting.
            message = String.format("%d %s", count, this.text);
        }
        else
            message = this.noConnectionText;
        updateView(message, backcolor);
    }

    private void updateView(String text, int color) {
        final int  circleSize = px(6);
        final int circleWidth = px(2);
        // At density 2, circleSize is 12 and circleWidth is 4, so the text starts 12 * 2 + 4 = 28
        // px from the left.
        final int    textLeft = circleSize*2  + circleWidth;
        this.label.setText(text);
        this.label.setPadding(textLeft, 0, 0, 0);
        Drawable bg = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Paint p = new Paint();
                p.setStyle(Paint.Style.FILL);
                p.setColor(color);
                p.setAntiAlias(true);
                // At density 2 the centre x is 6 + 4 = 10 and the radius is 12 - 4 = 8, so the dot
                // covers x 2 to 18, within the 28 px padding. It sits 1 dp below the vertical
                // middle.
                canvas.drawCircle( circleSize/2 + circleWidth , canvas.getHeight()/2+px(1), circleSize-circleWidth, p);
            } @Override public int getOpacity() { return 0; } @Override public void setAlpha(int i) { }
            @Override public void setColorFilter(@Nullable ColorFilter colorFilter) { }
        };
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.label.setBackground(bg);
        } else {
            this.label.setBackgroundDrawable(bg);
        }
    }

    /**
     * dp to pixels, rounded.
     */
    private int px(float size) { return Math.round(size * this.getResources().getDisplayMetrics().density); }
}

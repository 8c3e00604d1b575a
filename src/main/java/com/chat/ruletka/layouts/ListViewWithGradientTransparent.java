/*
 * A ListView that draws normally and then, on each onDraw pass, notifies an optional listener.
 * Other code can use this to react whenever the list repaints.
 */
package com.chat.ruletka.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Path;
import android.widget.ListView;

public class ListViewWithGradientTransparent extends ListView {
    private final Path path=new Path();
    private ListViewWithGradientTransparentInterface listViewWithGradientTransparentInterface;
    public interface ListViewWithGradientTransparentInterface {
        void onDraw();
    }

    private MaskFilter maskFilter;

    public ListViewWithGradientTransparent(Context context, ListViewWithGradientTransparentInterface ref) {
        super(context);
        this.maskFilter = new MaskFilter();
        this.listViewWithGradientTransparentInterface=ref;

    }
    /**
     * The listener runs after super.onDraw, so the list's own drawing is already done. It gets no
     * Canvas, and a null listener is simply skipped.
     */
    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.listViewWithGradientTransparentInterface!=null)
            this.listViewWithGradientTransparentInterface.onDraw();
    }
}

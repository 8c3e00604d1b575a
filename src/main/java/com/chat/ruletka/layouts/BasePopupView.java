package com.chat.ruletka.layouts;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the full-screen popups built in code: each lays itself out again in updateView, e.g. on
 * rotation.
 */
public abstract class BasePopupView extends FrameLayout {

    public BasePopupView(Context context) {
        super(context);
    }

    public abstract int px(float dp);

    public abstract void updateView(int orientation, boolean flag);
}

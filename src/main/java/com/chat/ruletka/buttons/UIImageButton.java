/*
 * A FrameLayout subclass that adds nothing beyond passing the context to FrameLayout.
 */
package com.chat.ruletka.buttons;

import android.content.Context;
import android.widget.FrameLayout;

public class UIImageButton extends FrameLayout {

    public UIImageButton(Context context) {
        super(context);
    }

}

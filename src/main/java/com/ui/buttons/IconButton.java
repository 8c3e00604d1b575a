/*
 * Custom image button: it inflates a layout holding one ImageView and attaches a touch listener.
 * It then sizes, fades and fills that image from XML attributes. getImageView throws an
 * uninitialized-property exception if the image is read before setImageView, which the constructor
 * calls right after inflation.
 */
package com.ui.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;
import com.chat.ruletka.R;
import com.utils.extensions.IntKt;

import listeners.IconButtonTouchListener;

public final class IconButton extends FrameLayout {
    public int iconHeight;
    public ImageView imageView;
    public float iconAlpha;
    public int iconWidth;
    public View mainView;
    public boolean wrapContent;

    public IconButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Default sizes, in pixels from getToPx(24), used until the attributes below override
        // them.
        this.iconWidth = IntKt.getToPx(24);
        this.iconHeight = IntKt.getToPx(24);
        this.iconAlpha = 1.0f;
        Intrinsics.checkNotNullParameter(context, "context");

        View inflate = View.inflate(getContext(), R.layout.icon_button, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(context, R.layout.icon_button, null)");
        mainView = inflate;
        addView(inflate);

        View findViewById = mainView.findViewById(R.id.iconButtonImageView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "mainView.findViewById(R.id.iconButtonImageView)");
        // Must come before setEnabled below, which is overridden to call getImageView and would
        // throw without it.
        setImageView((ImageView) findViewById);

        setOnTouchListener(new IconButtonTouchListener(this));
        setClickable(true);
        setEnabled(true);

        // The getters below read by index into R.styleable.IconButton, so each index must match
        // that array's order.
        final TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.IconButton, 0, 0);

        Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "context.obtainStyledAttr\u2026yleable.IconButton, 0, 0)");
        obtainStyledAttributes.getColor(4, getContext().getResources().getColor(R.color.rippleWhiteColor));
        wrapContent = obtainStyledAttributes.getBoolean(5, false);
        iconAlpha = obtainStyledAttributes.getFloat(0, 1.0f);

        getImageView().setAlpha(iconAlpha);

        iconWidth = obtainStyledAttributes.getDimensionPixelSize(3, IntKt.getToPx(24));
        iconHeight = obtainStyledAttributes.getDimensionPixelSize(1, IntKt.getToPx(24));

        if (wrapContent) {
            // -2 is LayoutParams.WRAP_CONTENT, so the icon takes its drawable's own size and the
            // width and height read above are not applied.
            getImageView().getLayoutParams().width = -2;
            getImageView().getLayoutParams().height = -2;
        }
        else {
            getImageView().getLayoutParams().width = iconWidth;
            getImageView().getLayoutParams().height = iconHeight;
        }

        // 0 means the drawable attribute is absent, so no image is set.
        int resourceId = obtainStyledAttributes.getResourceId(2, 0);
        if (resourceId != 0) {
            setDrawable(resourceId);
        }
        // Recycled only after every read; the TypedArray must not be used after this.
        obtainStyledAttributes.recycle();
    }

    public final ImageView getImageView() {
        ImageView imageView = this.imageView;
        if (imageView != null) {
            return imageView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("imageView");
        throw null;
    }

    public final void setDrawable(int drawable) {
        getImageView().setImageResource(drawable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the image's enabled state in step with the button's.
        getImageView().setEnabled(enabled);
    }

    public final void setImageView(ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "<set-?>");
        this.imageView = imageView;
    }

    public final void setDrawable(String name) {
        // Looks the drawable up by name in the app package at run time; getIdentifier returns 0
        // when no drawable has that name.
        getImageView().setImageResource(getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
    }
}

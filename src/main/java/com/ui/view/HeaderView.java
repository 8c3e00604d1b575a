/*
 * Builds a header bar by inflating a layout under the splash theme, adding it to this frame with
 * an elevation of getToPx(4), and exposing its title text, card container and back button through
 * accessors. The constructor finds the three child views and stores them through the setters, so
 * the getters work once construction ends; each getter throws an uninitialized-property exception
 * while its field is still null. A safe-area insets listener is installed only when the version
 * check allows it, and every size change sets outline clipping from the tablet flag.
 */
package com.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import common.SafeAreaInsetsListener;

import kotlin.jvm.internal.Intrinsics;
import com.chat.ruletka.R;
import com.ui.buttons.IconButton;
import com.utils.DeviceInfoUtil;
import com.utils.VersionChecker;
import com.utils.extensions.IntKt;

public final class HeaderView extends FrameLayout {
    /**
     * Used as the padding on all four sides of the back button's image, which clears any inner
     * padding the image view had from its layout.
     */
    public static final int DEFAULT_VALUE = 0;
    public IconButton backButton;
    public FrameLayout cardView;
    public TextView headerTextView;

    public HeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        // The null parent means the XML root's layout params are not resolved against this frame;
        // the view is attached by addView below instead. The theme wrapper makes the inflated
        // views take their attributes from the splash theme, not from the host context's theme.
        View mainView = View.inflate(new ContextThemeWrapper(this.getContext(), R.style.SplashTheme), R.layout.header_layout, null);
        this.addView(mainView);
        this.setElevation(IntKt.getToPx(4));
        // Children are looked up in the inflated tree; the not-null check turns a missing id into
        // an immediate exception instead of a later null field.
        View findViewById = mainView.findViewById(R.id.headerTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "mainView.findViewById(R.id.headerTextView)");
        this.setHeaderTextView((TextView)findViewById);
        findViewById = mainView.findViewById(R.id.cardView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "mainView.findViewById(R.id.cardView)");
        this.setCardView((FrameLayout)findViewById);
        findViewById = mainView.findViewById(R.id.headerBackImageView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "mainView.findViewById(R.id.headerBackImageView)");
        this.setBackButton((IconButton)findViewById);
        this.getBackButton().getImageView().setPadding(DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE);
        // When the check fails, no custom insets listener is set and the header keeps the default
        // inset handling.
        if (VersionChecker.isApplySafeAreaPadding()) {
            this.setOnApplyWindowInsetsListener(new SafeAreaInsetsListener(this, 2));
        }
    }

    /**
     * Throws instead of returning null if read before the constructor assigned the field.
     */
    public final IconButton getBackButton() {
        IconButton button = this.backButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backButton");
        }

        return button;
    }

    public final FrameLayout getCardView() {
        FrameLayout card = this.cardView;
        if (card == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardView");
        }

        return card;
    }

    public final TextView getHeaderTextView() {
        TextView textView = this.headerTextView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("headerTextView");
        }

        return textView;
    }

    /**
     * Runs on every size change, so clipping to the outline is on whenever the device counts as a
     * tablet and off on other devices.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.setClipToOutline(DeviceInfoUtil.isTablet);
    }

    /**
     * Rejects null, so a field set through a setter can never go back to null.
     */
    public final void setBackButton(IconButton backButton) {
        Intrinsics.checkNotNullParameter(backButton, "<set-?>");
        this.backButton = backButton;
    }

    public final void setCardView(FrameLayout cardView) {
        Intrinsics.checkNotNullParameter(cardView, "<set-?>");
        this.cardView = cardView;
    }

    public final void setHeaderTextView(TextView headerTextView) {
        Intrinsics.checkNotNullParameter(headerTextView, "<set-?>");
        this.headerTextView = headerTextView;
    }
}

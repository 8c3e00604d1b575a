/*
 * Custom button made from one of four inflated layouts, whose background is a short sequence of
 * nine-patch frames that are looked up by name and swapped to show pressing. The layout type
 * decides which layout file fills the view. inflateLayout finds the child views and reloads the
 * frames, and it runs again whenever the layout type changes. The button type picks which frame
 * set is loaded and, for type 5, a fixed send icon. animatePressedFrame and animateRelease run
 * ValueAnimators over frame indices and hand each step, plus the padding read from buttonLayout,
 * to listener classes. Enabled state drives a coloured overlay and the icon's alpha through
 * updateIcon.
 */
package com.ui.buttons;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import colors.ColorPalette;

import kotlin.jvm.internal.Intrinsics;
import com.chat.ruletka.R;

import listeners.ChainedReverseAnimationListener;
import listeners.FrameAnimationUpdateListener;
import listeners.OnAnimationFinishedCallback;
import listeners.PressAnimationListener;
import listeners.ReleaseAnimationListener;
import listeners.UIButtonTouchListener;

public final class UIButton extends FrameLayout {
    public static final int DEFAULT_LAYOUT_TYPE = 0;

    /**
     * Number of background frames: index 0 is the rest frame and halfSizeOfFrames - 1 the pressed
     * one, so with 2 each animation steps from 0 to 1 or back.
     */
    public final int halfSizeOfFrames;
    /**
     * Milliseconds per frame; one animation lasts halfSizeOfFrames * frameDuration, 2 * 10 = 20
     * ms.
     */
    public final int frameDuration;
    /**
     * Chooses the frame set in loadNinePatchDrawables: 0 gives set 1, 1 or 5 give set 2, and any
     * other value gives set 3. Type 5 also forces the send icon in updateIcon.
     */
    public int buttonType;
    public ConstraintLayout buttonLayout;
    public FrameLayout buttonBackgroundLayout;
    /**
     * 0 inflates uibutton_text_layout, 1 uibutton_icon_layout, 2 uibutton_layout and 3
     * uibutton_vertical_layout.
     */
    public int buttonLayoutType;
    /**
     * Reallocated empty by every inflateLayout; loadNinePatchDrawables fills it in place.
     */
    public NinePatchDrawable[] ninePatchDrawables;
    public TextView textView;
    /**
     * Set true when an animation starts; within this class only setAnimationInProgress can set it
     * back to false.
     */
    public boolean animationInProgress;
    /**
     * Last icon given to setupIcon, or the send icon for type 5; updateIcon reapplies it.
     */
    public int iconResId;
    public boolean whitePressedFrame;
    /**
     * The frame state the button is showing or heading to; loadNinePatchDrawables shows the
     * matching frame, and animatePressedFrame compares against it.
     */
    public boolean pressedFrame;
    public View.OnClickListener onButtonClickListener;
    public boolean onPressMode;
    public ImageView imageView;
    /**
     * Icon alphas applied by updateIcon for the enabled and disabled states. Both start at 1.0, so
     * disabling leaves the icon unchanged until one of them is set.
     */
    public float enabledIconAlpha;
    public boolean autoReverse;
    public float disabledIconAlpha;
    public FrameLayout buttonDisabledEffectFrameLayout;

    public UIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabledIconAlpha = 1.0f;
        this.disabledIconAlpha = 1.0f;
        this.halfSizeOfFrames = 2;
        this.frameDuration = 10;
        Intrinsics.checkNotNullParameter(context, "context");
        // Inflates with layout type 0 and button type 0 before any attribute is read, so the view
        // tree and frames exist for the setters below.
        this.inflateLayout();
        TypedArray obtainStyledAttributes = this.getContext().obtainStyledAttributes(attrs, R.styleable.UIButton, 0, 0);
        Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "context.obtainStyledAttr\u2026styleable.UIButton, 0, 0)");
        // Re-inflates only when the attribute differs from 0, discarding the first views. Text,
        // icon and colours are applied after this so they land on the final views.
        this.setButtonLayoutType(obtainStyledAttributes.getInt(3, UIButton.DEFAULT_LAYOUT_TYPE));
        // Read after the first frame load, so it takes effect only when setButtonType below
        // reloads the frames; this line must stay before that call.
        this.whitePressedFrame = obtainStyledAttributes.getBoolean(2, false);
        final TextView textView = this.textView;
        if (textView != null) {
            textView.setAllCaps(obtainStyledAttributes.getBoolean(1, false));
        }
        this.setText(obtainStyledAttributes.getResourceId(5, 0));
        this.setButtonType(obtainStyledAttributes.getInt(8, 0));
        this.setupIcon(obtainStyledAttributes.getResourceId(4, 0));
        // -1 is the int colour 0xFFFFFFFF, opaque white.
        this.setTextColor(obtainStyledAttributes.getColor(6, -1));
        // Read as an int with default 12 and applied in sp.
        this.setTextSize(obtainStyledAttributes.getInt(7, 12));
        // Colour of the overlay that updateIcon shows while the button is disabled;
        // ColorPalette.disabledEffectColor when the attribute is unset.
        this.getButtonDisabledEffectFrameLayout().setBackgroundColor(obtainStyledAttributes.getColor(0, ColorPalette.disabledEffectColor));
        obtainStyledAttributes.recycle();
    }

    public final void inflateLayout() {
        // A value outside 0 to 3 inflates nothing, and the checked lookups of the required views
        // below then throw.
        switch (this.buttonLayoutType) {
            case 2: {
                // Inflated through an AppTheme wrapper and attached directly to this view.
                View.inflate(new ContextThemeWrapper(this.getContext(), R.style.AppTheme), R.layout.uibutton_layout, this);
                break;
            }
            case 1: {
                View.inflate(new ContextThemeWrapper(this.getContext(), R.style.AppTheme), R.layout.uibutton_icon_layout, this);
                break;
            }
            case 0: {
                View.inflate(new ContextThemeWrapper(this.getContext(), R.style.AppTheme), R.layout.uibutton_text_layout, this);
                break;
            }
            case 3: {
                View.inflate(new ContextThemeWrapper(this.getContext(), R.style.AppTheme), R.layout.uibutton_vertical_layout, this);
                break;
            }
        }
        // A fresh array drops frames from any earlier layout, and slots that fail to load stay
        // null.
        this.ninePatchDrawables = new NinePatchDrawable[this.halfSizeOfFrames];
        // textView and imageView are not checked, and each use of them in this class tests for
        // null first. buttonFrameLayout, buttonBackgroundLayout and the disabled overlay are
        // required.
        this.textView = (TextView)this.findViewById(R.id.uibuttonTextView);
        View findViewById = this.findViewById(R.id.buttonFrameLayout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.buttonFrameLayout)");
        this.buttonLayout = (ConstraintLayout)findViewById;
        findViewById = this.findViewById(R.id.buttonBackgroundLayout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.buttonBackgroundLayout)");
        this.buttonBackgroundLayout = (FrameLayout)findViewById;
        this.imageView = (ImageView)this.findViewById(R.id.uibuttonImageView);
        findViewById = this.findViewById(R.id.buttondisabelFrameLayout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.buttondisabelFrameLayout)");
        this.setButtonDisabledEffectFrameLayout((FrameLayout)findViewById);
        // Uses the current buttonType and whitePressedFrame, so changing either later needs
        // another load.
        this.loadNinePatchDrawables();
        // The disabled overlay stays hidden until updateIcon sets its visibility.
        this.getButtonDisabledEffectFrameLayout().setVisibility(View.GONE);
        // Installed again after each inflation; touch handling goes to UIButtonTouchListener.
        this.setOnTouchListener(new UIButtonTouchListener(this));
    }

    public final void loadNinePatchDrawables() {
        final int halfSizeOfFrames = this.halfSizeOfFrames;
        final int buttonType = this.buttonType;
        int frameSet;
        if (buttonType != 0) {
            frameSet = 2;
            if (buttonType != 1 && buttonType != 5) {
                frameSet = 3;
            }
        }
        else {
            frameSet = 1;
        }
        int i = 0;
        while (i < halfSizeOfFrames) {
            final int frameNumber = i + 1;
            try {
                // Frames are named btn_<set>_0<number>; the last one may use the white pressed variant.
                String frameName = "btn_" + frameSet + "_0" + frameNumber;
                // Example: buttonType 1 with whitePressedFrame loads btn_2_01 into slot 0 and
                // btn_2w_02 into slot 1.
                if (i == halfSizeOfFrames - 1 && this.whitePressedFrame) {
                    frameName = "btn_" + frameSet + "w_0" + frameNumber;
                }
                // A name with no drawable, or a drawable that is not a NinePatchDrawable, throws
                // here.
                final NinePatchDrawable ninePatchDrawable = (NinePatchDrawable)ContextCompat.getDrawable(this.getContext(), this.getContext().getResources().getIdentifier(frameName, "drawable", this.getContext().getApplicationContext().getPackageName()));
                final NinePatchDrawable[] ninePatchDrawables = this.ninePatchDrawables;
                if (ninePatchDrawables == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ninePatchDrawables");
                    throw null;
                }
                ninePatchDrawables[i] = ninePatchDrawable;
            }
            catch (Exception ex) {
                // Stops at the first failure. Later slots keep what they held: null right after
                // inflateLayout, or the previous frame set when reached from setButtonType.
                break;
            }
            i = frameNumber;
        }
        this.invalidate();
        // Shows the frame that matches pressedFrame, so a reload keeps the current pressed look.
        this.setBackgroundFrame(this.pressedFrame ? halfSizeOfFrames - 1 : 0);
    }

    public final boolean getAnimationInProgress() {
        return this.animationInProgress;
    }

    public final FrameLayout getButtonDisabledEffectFrameLayout() {
        final FrameLayout buttonDisabledEffectFrameLayout = this.buttonDisabledEffectFrameLayout;
        if (buttonDisabledEffectFrameLayout != null) {
            return buttonDisabledEffectFrameLayout;
        }
        Intrinsics.throwUninitializedPropertyAccessException("buttonDisabledEffectFrameLayout");
        throw null;
    }

    public final int getButtonLayoutType() {
        return this.buttonLayoutType;
    }

    public final float getDisabledIconAlpha() {
        return this.disabledIconAlpha;
    }

    public final float getEnabledIconAlpha() {
        return this.enabledIconAlpha;
    }

    public final OnClickListener getOnButtonClickListener() {
        return this.onButtonClickListener;
    }

    public final TextView getTextView() {
        return this.textView;
    }

    public final void setAnimationInProgress(final boolean animationInProgress) {
        this.animationInProgress = animationInProgress;
    }

    public final void setAutoReverse(final boolean autoReverse) {
        this.autoReverse = autoReverse;
    }

    public final void setButtonDisabledEffectFrameLayout(final FrameLayout buttonDisabledEffectFrameLayout) {
        Intrinsics.checkNotNullParameter(buttonDisabledEffectFrameLayout, "<set-?>");
        this.buttonDisabledEffectFrameLayout = buttonDisabledEffectFrameLayout;
    }

    public final void setButtonLayoutType(final int buttonLayoutType) {
        // The same value does nothing. A change throws away all child views, so text and icon set
        // on the old views must be applied again.
        if (this.buttonLayoutType != buttonLayoutType) {
            this.buttonLayoutType = buttonLayoutType;
            this.removeAllViews();
            this.inflateLayout();
        }
    }

    public final void setButtonType(final int buttonType) {
        // Reloads the frames and refreshes the icon and overlay, so the new type shows
        // immediately.
        this.buttonType = buttonType;
        this.loadNinePatchDrawables();
        this.updateIcon();
    }

    public final void setDisabledIconAlpha(final float disabledIconAlpha) {
        this.disabledIconAlpha = disabledIconAlpha;
    }

    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Only type 5 refreshes the overlay and icon alpha here; for other types they change only
        // when updateIcon runs, for example through setButtonType.
        if (this.buttonType == 5) {
            this.updateIcon();
        }
    }

    public final void setEnabledIconAlpha(final float enabledIconAlpha) {
        this.enabledIconAlpha = enabledIconAlpha;
    }

    public final void setOnButtonClickListener(final OnClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public final void setOnPressMode(final boolean onPressMode) {
        this.onPressMode = onPressMode;
    }

    /**
     * Overrides View.setPadding, so the padding goes to the inner buttonLayout; the animations
     * read it back from there.
     */
    public final void setPadding(final int left, final int top, final int right, final int bottom) {
        final ConstraintLayout buttonLayout = this.buttonLayout;
        if (buttonLayout != null) {
            buttonLayout.setPadding(left, top, right, bottom);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("buttonLayout");
        throw null;
    }

    public final void setPressedFrame(final boolean pressedFrame) {
        this.pressedFrame = pressedFrame;
    }

    public final void setText(final int textRes) {
        // 0 is the attribute default for no text resource, so the current text is kept.
        if (textRes == 0) {
            return;
        }
        final TextView textView = this.textView;
        if (textView != null) {
            textView.setText(textRes);
        }
    }

    public final void setTextColor(final int textColor) {
        final TextView textView = this.textView;
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    /**
     * Size in sp; requestLayout lets the button measure itself again at the new size.
     */
    public final void setTextSize(final float textSize) {
        final TextView textView = this.textView;
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        final View view = this.textView;
        if (view != null) {
            view.requestLayout();
        }
    }

    public final void setTextSizeForce(final float textSize) {
        final TextView textView = this.textView;
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        final View view = this.textView;
        if (view != null) {
            view.requestLayout();
        }
    }

    public final void setTextView(final TextView textView) {
        this.textView = textView;
    }

    public final void setTypeface(final Typeface typeface) {
        final TextView textView = this.textView;
        if (textView != null) {
            textView.setTypeface(typeface);
            return;
        }
    }

    public final void setupIcon(final int iconResId) {
        // Stored even when 0, and updateIcon later applies whatever is stored.
        this.iconResId = iconResId;
        if (iconResId == 0) {
            return;
        }
        final ImageView imageView = this.imageView;
        if (imageView != null) {
            imageView.setImageResource(iconResId);
        }
    }

    public final void setWhitePressedFrame(final boolean whitePressedFrame) {
        this.whitePressedFrame = whitePressedFrame;
    }

    /**
     * frameIndex must lie between 0 and halfSizeOfFrames - 1. A slot left null because its drawable
     * failed to load clears the background.
     */
    public final void setBackgroundFrame(final int frameIndex) {
        final FrameLayout buttonBackgroundLayout = this.buttonBackgroundLayout;
        if (buttonBackgroundLayout != null) {
            final NinePatchDrawable[] ninePatchDrawables = this.ninePatchDrawables;
            if (ninePatchDrawables != null) {
                buttonBackgroundLayout.setBackground(ninePatchDrawables[frameIndex]);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("ninePatchDrawables");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("buttonBackgroundLayout");
        throw null;
    }

    public final void setShadow(final int radius, final int color) {
        final TextView textView = this.textView;
        if (textView != null) {
            // Drawn 1 px below the text.
            textView.setShadowLayer(radius, 0.0f, 1.0f, color);
        }
    }

    public final void setText(final String text) {
        final TextView textView = this.textView;
        if (textView != null) {
            textView.setText(text);
        }
        final View view = this.textView;
        if (view != null) {
            view.requestLayout();
        }
    }

    /**
     * For code-built buttons no attributes are read. buttonType is assigned before the final
     * inflateLayout, so the frames are loaded for that type; the views a changed layout type
     * inflated are dropped first.
     */
    public UIButton(final Context context, final int buttonType, final int buttonLayoutType) {
        super(context);
        this.enabledIconAlpha = 1.0f;
        this.disabledIconAlpha = 1.0f;
        this.halfSizeOfFrames = 2;
        this.frameDuration = 10;
        this.setButtonLayoutType(buttonLayoutType);
        this.buttonType = buttonType;
        this.removeAllViews();
        // No attributes are applied and updateIcon is not called, so the overlay stays GONE, and
        // text, icon and colours keep the layout's own values until they are set.
        this.inflateLayout();
    }

    public final void animatePressedFrame(final boolean pressedFrame, final OnAnimationFinishedCallback onAnimationFinishedCallback) {
        // Already in the requested state: the callback runs at once, no animation starts and
        // animationInProgress is left untouched.
        if (this.pressedFrame == pressedFrame) {
            onAnimationFinishedCallback.onFinished();
            return;
        }
        this.animationInProgress = true;
        // Updated before the animation runs, so a second call with the same value while it plays
        // completes immediately.
        this.pressedFrame = pressedFrame;
        final ConstraintLayout buttonLayout = this.buttonLayout;
        if (buttonLayout != null) {
            // Left, bottom and right padding are captured now and passed to the update listener;
            // top padding is not.
            final int paddingLeft = buttonLayout.getPaddingLeft();
            if (this.buttonLayout != null) {
                final int paddingBottom = this.buttonLayout.getPaddingBottom();
                if (this.buttonLayout != null) {
                    final int paddingRight = this.buttonLayout.getPaddingRight();
                    final int frameDuration = this.frameDuration;
                    final int halfSizeOfFrames = this.halfSizeOfFrames;
                    if (pressedFrame) {
                        // Pressing steps the index from 0 to halfSizeOfFrames - 1 over 2 * 10 = 20
                        // ms. The listeners get 0 as their last argument here and 1 in the release
                        // branch.
                        final ValueAnimator ofInt = ValueAnimator.ofInt(new int[] { 0, halfSizeOfFrames - 1 });
                        Intrinsics.checkNotNullExpressionValue(ofInt, "ofInt(0, halfSizeOfFrames - 1)");
                        ofInt.addUpdateListener((ValueAnimator.AnimatorUpdateListener)new FrameAnimationUpdateListener(this, paddingLeft, paddingRight, paddingBottom, 0));
                        ofInt.setDuration((long)(halfSizeOfFrames * frameDuration));
                        ofInt.start();
                        ofInt.addListener(new PressAnimationListener(this, pressedFrame, onAnimationFinishedCallback, 0));
                    }
                    else {
                        final ValueAnimator ofInt2 = ValueAnimator.ofInt(new int[] { halfSizeOfFrames - 1, 0 });
                        Intrinsics.checkNotNullExpressionValue(ofInt2, "ofInt(halfSizeOfFrames - 1, 0)");
                        ofInt2.addUpdateListener((ValueAnimator.AnimatorUpdateListener)new FrameAnimationUpdateListener(this, paddingLeft, paddingRight, paddingBottom, 1));
                        ofInt2.setDuration((long)(halfSizeOfFrames * frameDuration));
                        ofInt2.start();
                        ofInt2.addListener(new PressAnimationListener(this, pressedFrame, onAnimationFinishedCallback, 1));
                    }
                    return;
                }
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("buttonLayout");
                    throw null;
                }
            }
            else {
                Intrinsics.throwUninitializedPropertyAccessException("buttonLayout");
                throw null;
            }
        }
        else {
            Intrinsics.throwUninitializedPropertyAccessException("buttonLayout");
            throw null;
        }
    }

    public final void animateRelease(final OnAnimationFinishedCallback onAnimationFinishedCallback) {
        // Unlike animatePressedFrame, this always animates and never changes pressedFrame.
        final ConstraintLayout buttonLayout = this.buttonLayout;
        if (buttonLayout != null) {
            final int paddingLeft = buttonLayout.getPaddingLeft();
            if (this.buttonLayout != null) {
                final int paddingRight = this.buttonLayout.getPaddingRight();
                if (this.buttonLayout != null) {
                    final int paddingBottom = this.buttonLayout.getPaddingBottom();
                    this.animationInProgress = true;
                    final int halfSizeOfFrames = this.halfSizeOfFrames;
                    final ValueAnimator ofInt = ValueAnimator.ofInt(new int[] { halfSizeOfFrames - 1, 0 });
                    Intrinsics.checkNotNullExpressionValue(ofInt, "ofInt(halfSizeOfFrames - 1, 0)");
                    ofInt.addUpdateListener((ValueAnimator.AnimatorUpdateListener)new FrameAnimationUpdateListener(this, paddingLeft, paddingRight, paddingBottom, 2));
                    ofInt.setDuration((long)(halfSizeOfFrames * this.frameDuration));
                    ofInt.addListener(new ReleaseAnimationListener(this, onAnimationFinishedCallback));
                    // Already pressed: only the 20 ms release leg runs.
                    if (this.pressedFrame) {
                        ofInt.start();
                    }
                    else {
                        // Play the press frames first, then the release animation.
                        final ValueAnimator ofInt2 = ValueAnimator.ofInt(new int[] { 0, halfSizeOfFrames - 1 });
                        Intrinsics.checkNotNullExpressionValue(ofInt2, "ofInt(0, halfSizeOfFrames - 1)");
                        ofInt2.addUpdateListener((ValueAnimator.AnimatorUpdateListener)new FrameAnimationUpdateListener(this, paddingLeft, paddingRight, paddingBottom, 3));
                        // With the press leg the whole sequence takes 40 ms. The release animator
                        // is handed to ChainedReverseAnimationListener and is not started in this
                        // branch.
                        ofInt2.setDuration((long)(halfSizeOfFrames * this.frameDuration));
                        ofInt2.start();
                        ofInt2.addListener(new ChainedReverseAnimationListener(ofInt));
                    }
                    return;
                }
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("buttonLayout");
                    throw null;
                }
            }
            else {
                Intrinsics.throwUninitializedPropertyAccessException("buttonLayout");
                throw null;
            }
        }
        else {
            Intrinsics.throwUninitializedPropertyAccessException("buttonLayout");
            throw null;
        }
    }

    public final void updateIcon() {
        if (this.buttonType == 5) {
            final ImageView imageView = this.imageView;
            if (imageView != null) {
                // Bottom padding of halfSizeOfFrames pixels, 2, under the send icon.
                imageView.setPadding(0, 0, 0, this.halfSizeOfFrames);
            }
            // For type 5 this replaces any icon given to setupIcon.
            this.iconResId = R.drawable.icon_send;
            if (this.imageView != null) {
                this.imageView.setImageResource(R.drawable.icon_send);
            }
        }
        // INVISIBLE rather than GONE keeps the overlay's layout space while it is hidden; it turns
        // VISIBLE when the button is disabled.
        this.getButtonDisabledEffectFrameLayout().setVisibility(this.isEnabled() ? View.INVISIBLE : View.VISIBLE);
        if (this.imageView != null) {
            // Reapplies iconResId for every type, including 0 when no icon was set.
            this.imageView.setImageResource(this.iconResId);
        }
        if (this.imageView != null) {
            float alpha;
            // Example: with disabledIconAlpha 0.5, a disabled button draws its icon at half
            // opacity.
            if (this.isEnabled()) {
                alpha = this.enabledIconAlpha;
            }
            else {
                alpha = this.disabledIconAlpha;
            }
            this.imageView.setAlpha(alpha);
        }
    }
}

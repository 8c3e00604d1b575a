/*
 * A reusable settings row. It inflates a layout holding a title, subtitle, leading icon, card, top
 * and bottom dividers, a progress spinner, a switch and a trailing arrow, then configures them
 * from XML attributes read through the SettingsItemView styleable. The switch and the arrow share
 * the trailing slot: showing the switch hides the arrow, and setSpinnerVisible brings the arrow
 * back only when the switch is not visible. Hiding the subtitle also changes the title's gravity.
 * Child references are stored once in the constructor, and the getters and divider and spinner
 * setters throw an uninitialized-property exception while a field is null.
 */
package com.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import com.chat.ruletka.R;
import com.google.android.material.card.MaterialCardView;

public final class SettingsItemView extends FrameLayout {
    public Switch aSwitch;
    public ImageView arrowImageView;
    public MaterialCardView cardView;
    /**
     * Bottom divider, shown or hidden only through setDividerVisible.
     */
    public FrameLayout dividerFrameLayout;
    public ImageView leftImageView;
    public TextView primaryTextView;
    public TextView secondaryTextView;
    /**
     * Divider above the row, shown or hidden only through setTopDivider.
     */
    public FrameLayout topDividerFrameLayout;
    /**
     * Takes the arrow's place while setSpinnerVisible(true) is in effect.
     */
    public ProgressBar spinner;

    public SettingsItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        // Inflated directly into this frame, so lookups on this find the layout's children.
        View.inflate(this.getContext(), R.layout.settings_item_layout, this);
        View findViewById = this.findViewById(R.id.primaryTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.primaryTextView)");
        this.setPrimaryTextView((TextView)findViewById);
        findViewById = this.findViewById(R.id.settingsDividerTopFrameLayout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.settingsDividerTopFrameLayout)");
        // The dividers and the spinner are written to their fields directly, since they have no
        // public setters.
        this.topDividerFrameLayout = (FrameLayout)findViewById;
        findViewById = this.findViewById(R.id.leftImageView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.leftImageView)");
        this.setLeftImageView((ImageView)findViewById);
        findViewById = this.findViewById(R.id.secondaryTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.secondaryTextView)");
        this.setSecondaryTextView((TextView)findViewById);
        findViewById = this.findViewById(R.id.settingsDividerFrameLayout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.settingsDividerFrameLayout)");
        this.dividerFrameLayout = (FrameLayout)findViewById;
        findViewById = this.findViewById(R.id.settingsCardView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.settingsCardView)");
        this.setCardView((MaterialCardView)findViewById);
        findViewById = this.findViewById(R.id.spinner2);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.spinner2)");
        this.spinner = (ProgressBar)findViewById;
        findViewById = this.findViewById(R.id.switch1);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.switch1)");
        this.setASwitch((Switch)findViewById);
        findViewById = this.findViewById(R.id.arrowImageView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.arrowImageView)");
        this.setArrowImageView((ImageView)findViewById);
        // Reads the attributes declared on this view in XML. Because the default style attribute
        // and the default style resource are both 0, no default style supplies values.
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attributeSet, R.styleable.SettingsItemView, 0, 0);
        Intrinsics.checkNotNullExpressionValue(typedArray, "context.obtainStyledAttr…e.SettingsItemView, 0, 0)");
        // Attributes are read by index in the styleable's order; if the title attribute is absent,
        // getString gives null and the title is empty.
        this.getPrimaryTextView().setText(typedArray.getString(3));
        // The leading icon falls back to the language drawable when no image attribute is given.
        int leftImageRes = typedArray.getResourceId(2, R.drawable.language);
        this.getLeftImageView().setImageResource(leftImageRes);
        // Defaults when attributes are absent: subtitle shown, top divider hidden, bottom divider
        // shown, switch hidden.
        boolean hideSecondary = typedArray.getBoolean(5, false);
        this.setTopDivider(typedArray.getBoolean(0, false));
        this.setDividerVisible(typedArray.getBoolean(1, true));
        boolean shouldShowSwitch = typedArray.getBoolean(6, false);
        int secondaryTextVisibility = hideSecondary ? View.GONE : View.VISIBLE;
        this.getSecondaryTextView().setVisibility(secondaryTextVisibility);
        if (hideSecondary) {
            // The title's gravity is overridden only when the subtitle is hidden; otherwise it
            // keeps the gravity from the layout.
            this.getPrimaryTextView().setGravity(19);
        }

        int switchVisibility = shouldShowSwitch ? View.VISIBLE : View.GONE;
        this.getASwitch().setVisibility(switchVisibility);
        // From XML, a row never shows both the switch and the arrow.
        if (shouldShowSwitch) {
            this.getArrowImageView().setVisibility(View.GONE);
        }

        // Recycled last, because every attribute read above goes through this TypedArray.
        typedArray.recycle();
    }

    public final Switch getASwitch() {
        Switch switchView = this.aSwitch;
        if (switchView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("aSwitch");
        }

        return switchView;
    }

    public final ImageView getArrowImageView() {
        ImageView arrow = this.arrowImageView;
        if (arrow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("arrowImageView");
        }

        return arrow;
    }

    public final MaterialCardView getCardView() {
        MaterialCardView card = this.cardView;
        if (card == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardView");
        }

        return card;
    }

    public final ImageView getLeftImageView() {
        ImageView leftImage = this.leftImageView;
        if (leftImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("leftImageView");
        }

        return leftImage;
    }

    public final TextView getPrimaryTextView() {
        TextView primaryText = this.primaryTextView;
        if (primaryText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("primaryTextView");
        }

        return primaryText;
    }

    public final TextView getSecondaryTextView() {
        TextView secondaryText = this.secondaryTextView;
        if (secondaryText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secondaryTextView");
        }

        return secondaryText;
    }

    public final void setASwitch(Switch aSwitch) {
        Intrinsics.checkNotNullParameter(aSwitch, "<set-?>");
        this.aSwitch = aSwitch;
    }

    public final void setArrowImageView(ImageView arrowImageView) {
        Intrinsics.checkNotNullParameter(arrowImageView, "<set-?>");
        this.arrowImageView = arrowImageView;
    }

    public final void setCardView(MaterialCardView cardView) {
        Intrinsics.checkNotNullParameter(cardView, "<set-?>");
        this.cardView = cardView;
    }

    /**
     * False uses GONE rather than INVISIBLE, so a hidden divider takes no space.
     */
    public final void setDividerVisible(boolean value) {
        FrameLayout divider = this.dividerFrameLayout;
        if (divider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dividerFrameLayout");
        }

        int visibility = value ? View.VISIBLE : View.GONE;
        divider.setVisibility(visibility);
    }

    public final void setLeftImageView(ImageView leftImageView) {
        Intrinsics.checkNotNullParameter(leftImageView, "<set-?>");
        this.leftImageView = leftImageView;
    }

    public final void setPrimaryTextView(TextView primaryTextView) {
        Intrinsics.checkNotNullParameter(primaryTextView, "<set-?>");
        this.primaryTextView = primaryTextView;
    }

    public final void setSecondaryTextView(TextView secondaryTextView) {
        Intrinsics.checkNotNullParameter(secondaryTextView, "<set-?>");
        this.secondaryTextView = secondaryTextView;
    }

    public final void setSpinnerVisible(boolean value) {
        // When the spinner hides, the arrow shows again unless the switch takes its place
        int arrowImageViewVisibility = this.getASwitch().getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        ProgressBar spinnerView;
        // Showing the spinner always hides the arrow and leaves the switch as it is. For example,
        // a row with its switch visible ends up with the spinner and the switch showing and no
        // arrow.
        if (value) {
            spinnerView = this.spinner;
            if (spinnerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("spinner");
            }

            spinnerView.setVisibility(View.VISIBLE);
            this.getArrowImageView().setVisibility(View.GONE);
        } else {
            spinnerView = this.spinner;
            if (spinnerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("spinner");
            }

            spinnerView.setVisibility(View.GONE);
            // Uses the value computed before the branch. With the switch GONE the arrow becomes
            // VISIBLE; with the switch VISIBLE the arrow stays GONE.
            this.getArrowImageView().setVisibility(arrowImageViewVisibility);
        }

    }

    /**
     * Like setDividerVisible, false uses GONE, so the top divider takes no space.
     */
    public final void setTopDivider(boolean value) {
        FrameLayout topDivider = this.topDividerFrameLayout;
        if (topDivider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("topDividerFrameLayout");
        }

        int visibility = value ? View.VISIBLE : View.GONE;
        topDivider.setVisibility(visibility);
    }
}

/*
 * Avatar tile that can be marked selected. The constructor inflates report_avatar_layout, keeps
 * the main image, a bottom badge and a border frame, and sets them up from XML attributes.
 * setSelectedItem later toggles the badge and the border together and dims the image when it is
 * unselected. Wherever a required view field is null, the Intrinsics calls end in an exception, so
 * the getters and setSelectedItem either work on real views or throw.
 */
package com.ui.view.reportAbuseView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;

import kotlin.jvm.internal.Intrinsics;
import com.chat.ruletka.R;

public final class ReportedAvatar extends FrameLayout {
    /**
     * Root of the inflated layout, set in the constructor through setMainView before any lookup
     * reads it.
     */
    public View mainView;
    public ImageView mainImageView;
    public FrameLayout frameBorderLayout;
    public ImageView bottomImageView;

    /**
     * Last value passed to setSelectedItem. It stays false until that is called, whatever the XML
     * badge flag said.
     */
    public boolean selected;

    /**
     * Never returns null. If mainImageView is unset, this ends in an exception instead, because
     * throw null raises a NullPointerException even when Intrinsics.throwUninitializedPropertyAccessException returns.
     */
    public final ImageView getMainImageView() {
        ImageView imageView = this.mainImageView;
        if (imageView != null) {
            return imageView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainImageView");
        throw null;
    }

    /**
     * Same contract as getMainImageView: it returns the field or throws. The constructor assigns
     * the field before its first read, so later calls return normally.
     */
    public final View getMainView() {
        View view = this.mainView;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainView");
        throw null;
    }

    /**
     * checkNotNullParameter throws on a null argument, so this setter can never make the field
     * null.
     */
    public final void setMainImageView(ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "<set-?>");
        this.mainImageView = imageView;
    }

    public final void setMainView(View view) {
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        this.mainView = view;
    }

    /**
     * When selected, the badge and the border are VISIBLE and the image is drawn fully opaque.
     * When unselected, both are GONE, so they take no space, and the image alpha drops to 0.75.
     * This overrides the badge visibility that the constructor took from the XML flag.
     */
    public final void setSelectedItem(boolean isSelected) {
        this.selected = isSelected;
        ImageView imageView = this.bottomImageView;
        if (imageView != null) {
            imageView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            FrameLayout frameLayout = this.frameBorderLayout;
            if (frameLayout != null) {
                frameLayout.setVisibility(this.selected ? View.VISIBLE : View.GONE);
                getMainImageView().setAlpha(this.selected ? 1.0f : 0.75f);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("frameBorderLayout");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("bottomImageView");
        throw null;
    }

    public ReportedAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        // Inflating with a null root drops the layout attributes of the XML root, so addView gives
        // the tree this frame's default layout params.
        View inflate = View.inflate(new ContextThemeWrapper(getContext(), R.style.AppTheme), R.layout.report_avatar_layout, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(ContextThemeWrap…port_avatar_layout, null)");
        setMainView(inflate);
        addView(getMainView());
        View bottomIcon = getMainView().findViewById(R.id.bottomBadIcon);
        Intrinsics.checkNotNullExpressionValue(bottomIcon, "mainView.findViewById(R.id.bottomBadIcon)");
        this.bottomImageView = (ImageView) bottomIcon;
        View mainBadImage = getMainView().findViewById(R.id.mainBadImageView);
        Intrinsics.checkNotNullExpressionValue(mainBadImage, "mainView.findViewById(R.id.mainBadImageView)");
        setMainImageView((ImageView) mainBadImage);
        View borderLayout = getMainView().findViewById(R.id.frameBorderLayout);
        Intrinsics.checkNotNullExpressionValue(borderLayout, "mainView.findViewById(R.id.frameBorderLayout)");
        this.frameBorderLayout = (FrameLayout) borderLayout;
        // Attributes are read by index into R.styleable.ReportedAvatar. Index 0 is the show-badge
        // flag, default false. Index 1 is the badge drawable, default ic_chatruletka_report.
        // Reordering the styleable changes what each read returns.
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.ReportedAvatar, 0, 0);
        Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "context.obtainStyledAttr…ble.ReportedAvatar, 0, 0)");
        int resourceId = obtainStyledAttributes.getResourceId(1, R.drawable.ic_chatruletka_report);
        boolean showBottomIcon = obtainStyledAttributes.getBoolean(0, false);
        FrameLayout frameLayout = this.frameBorderLayout;
        if (frameLayout != null) {
            // Every instance gets the avatar_border background; later only the frame's visibility
            // changes, through setSelectedItem.
            frameLayout.setBackground(getResources().getDrawable(R.drawable.avatar_border));
            ImageView imageView = this.bottomImageView;
            if (imageView != null) {
                // The XML flag sets only the badge's starting state. The border frame keeps its
                // layout-defined visibility until setSelectedItem runs.
                imageView.setVisibility(showBottomIcon ? View.VISIBLE : View.GONE);
                if (this.bottomImageView != null) {
                    this.bottomImageView.setImageResource(resourceId);
                    // Returns the TypedArray to the system; it must not be read after this point.
                    obtainStyledAttributes.recycle();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("bottomImageView");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("bottomImageView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("frameBorderLayout");
        throw null;
    }
}

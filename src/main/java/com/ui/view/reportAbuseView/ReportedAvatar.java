package com.ui.view.reportAbuseView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;

import common.ReportedAvatarAttrs;

import com.bumptech.glide.d_2;
import com.chat.ruletka.R;

/**
 * Avatar for the report screen. When selected, it shows the bottom badge and the border and draws
 * the image fully opaque.
 */
public final class ReportedAvatar extends FrameLayout {
    public View mainView;
    public ImageView mainImageView;
    public FrameLayout frameBorderLayout;
    public ImageView bottomImageView;

    public boolean selected;

    /**
     * Never returns null. If mainImageView is unset, this ends in an exception instead, because
     * throw null raises a NullPointerException even when d_2.F returns.
     */
    public final ImageView getMainImageView() {
        ImageView imageView = this.mainImageView;
        if (imageView != null) {
            return imageView;
        }
        d_2.F("mainImageView");
        throw null;
    }

    public final View getMainView() {
        View view = this.mainView;
        if (view != null) {
            return view;
        }
        d_2.F("mainView");
        throw null;
    }

    public final void setMainImageView(ImageView imageView) {
        d_2.k(imageView, "<set-?>");
        this.mainImageView = imageView;
    }

    public final void setMainView(View view) {
        d_2.k(view, "<set-?>");
        this.mainView = view;
    }

    /**
     * Selected shows the badge and border and sets the image alpha to 1.0. Unselected sets both to
     * GONE, so they take no space, and dims the image to 0.75. Either view being unset ends in an
     * exception.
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
            d_2.F("frameBorderLayout");
            throw null;
        }
        d_2.F("bottomImageView");
        throw null;
    }

    public ReportedAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        d_2.k(context, "context");
        View inflate = View.inflate(new ContextThemeWrapper(getContext(), R.style.AppTheme), R.layout.report_avatar_layout, null);
        d_2.j(inflate, "inflate(ContextThemeWrap…port_avatar_layout, null)");
        setMainView(inflate);
        addView(getMainView());
        View bottomIcon = getMainView().findViewById(R.id.bottomBadIcon);
        d_2.j(bottomIcon, "mainView.findViewById(R.id.bottomBadIcon)");
        this.bottomImageView = (ImageView) bottomIcon;
        View mainBadImage = getMainView().findViewById(R.id.mainBadImageView);
        d_2.j(mainBadImage, "mainView.findViewById(R.id.mainBadImageView)");
        setMainImageView((ImageView) mainBadImage);
        View borderLayout = getMainView().findViewById(R.id.frameBorderLayout);
        d_2.j(borderLayout, "mainView.findViewById(R.id.frameBorderLayout)");
        this.frameBorderLayout = (FrameLayout) borderLayout;
        // Attributes are read by index into ReportedAvatarAttrs.ATTRS. Index 0 is the show-badge
        // flag, default false. Index 1 is the badge drawable, default ic_chatruletka_report.
        // Reordering ATTRS changes what each read returns.
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attrs, ReportedAvatarAttrs.ATTRS, 0, 0);
        d_2.j(obtainStyledAttributes, "context.obtainStyledAttr…ble.ReportedAvatar, 0, 0)");
        int resourceId = obtainStyledAttributes.getResourceId(1, R.drawable.ic_chatruletka_report);
        boolean showBottomIcon = obtainStyledAttributes.getBoolean(0, false);
        FrameLayout frameLayout = this.frameBorderLayout;
        if (frameLayout != null) {
            frameLayout.setBackground(getResources().getDrawable(R.drawable.avatar_border));
            ImageView imageView = this.bottomImageView;
            if (imageView != null) {
                imageView.setVisibility(showBottomIcon ? View.VISIBLE : View.GONE);
                ImageView imageView2 = this.bottomImageView;
                if (imageView2 != null) {
                    imageView2.setImageResource(resourceId);
                    // The TypedArray is recycled only here, after its last read, so it must not be
                    // used past this point.
                    obtainStyledAttributes.recycle();
                    return;
                }
                d_2.F("bottomImageView");
                throw null;
            }
            d_2.F("bottomImageView");
            throw null;
        }
        d_2.F("frameBorderLayout");
        throw null;
    }
}

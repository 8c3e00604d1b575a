/*
 * Shows an image inside a themed layout whose imageView is clipped to the rounded outline that
 * CornerOutlineProvider builds from the default_corner_radius dimension. The public fields give
 * callers the inflated tree and the image so they can fill it.
 */
package com.ui.view.banView;

import graphics.CornerOutlineProvider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.chat.ruletka.R;

public class BanAvatarView extends FrameLayout {
    public View rootView;
    public ImageView imageView;

    public BanAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        rootView = inflate(new ContextThemeWrapper(getContext(), R.style.AppTheme), R.layout.ban_avatar_layout, null);
        addView(rootView);
        // getDimension returns pixels as a float, and the cast truncates it, so 8.7px becomes 8.
        int cornerRadius = (int) (getResources().getDimension(R.dimen.default_corner_radius));
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        imageView.setOutlineProvider(new CornerOutlineProvider(cornerRadius));
        // Without clipping enabled, the outline set above would only affect shadows and the image
        // would still draw its square corners.
        imageView.setClipToOutline(true);
    }

}

/*
 * Builds a button from an inflated layout that holds a text label, an optional icon and a progress
 * spinner, drawn over a rounded GradientDrawable frame whose stroke and fill colors can be set
 * separately. initViews must run first, because it creates the views, the frame and the touch
 * handler that every other method uses. The attribute constructor reads styled values into public
 * fields and then calls updateLayout, which turns those fields into view visibility, icon
 * constraints, margins and overall alpha. Circular mode waits until the view has a measured
 * height, then sets the corner radius to half of that height.
 */
package com.ui.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.chat.ruletka.R;
import com.utils.DrawableUtils;
import com.utils.VersionChecker;

public class BorderButton extends FrameLayout {
    public View rootView;
    public TextView textView;
    public ImageView iconView;
    public ProgressBar progressBar;
    public Context context;
    /**
     * The shared frame behind the content: initViews creates it, the two color setters change it,
     * and circular mode rewrites its corner radii.
     */
    public GradientDrawable frameDrawable;
    /**
     * These flags only change what is shown once updateLayout or applyLayout runs, so code that
     * writes a flag directly must call updateLayout afterwards.
     */
    public Boolean iconOnEnd = false;
    public boolean isLoading = false;
    public boolean iconVisible = false;
    public boolean isCircular = false;
    /**
     * Spacing between icon and text in dp. It is converted to pixels each time the layout is
     * applied.
     */
    public int iconSpacing;
    /**
     * After initViews this holds the same drawable as frameDrawable; the touch handler and
     * setClickable change its alpha.
     */
    public Drawable background;
    /**
     * Compared against the fullAlpha color in the touch handler: while it equals that color,
     * pressing does not raise the frame alpha.
     */
    public int borderColor;
    public int backgroundColor;
    public ConstraintLayout mainLayout;
    public ConstraintLayout contentLayout;

    private void setFontSize(float fontSize){
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    public BorderButton(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

        // The numeric indices below are positions in the BorderButton styleable array, and the
        // code's use of each shows its meaning: 8 text, 4 icon visibility, 2 font size, 6 all
        // caps, 3 icon side, 9 text color, 7 icon spacing, 1 border color, 0 background color, 5
        // circular.
        TypedArray typedArray = this.context.obtainStyledAttributes(
                attrs,
                R.styleable.BorderButton,
                0, 0);

        setText(typedArray.getString(8));
        setIconVisible(typedArray.getBoolean(4, true));
        // Read as an int with a default of 12 and applied in sp units, so a value of 14 gives 14sp
        // text.
        setFontSize(typedArray.getInt(2, 12));

        Boolean allCaps = typedArray.getBoolean(6, false);
        textView.setAllCaps(allCaps);
        iconOnEnd = typedArray.getBoolean(3, false);
        textView.setTextColor(typedArray.getColor(9, Color.WHITE));
        iconSpacing = typedArray.getInt(7, 8);
        borderColor = typedArray.getColor(1, Color.WHITE);
        backgroundColor = typedArray.getColor(0, this.getContext().getResources().getColor(R.color.fullAlpha));
        isCircular = typedArray.getBoolean(5, false);

        // The frame was built in initViews before these attributes were known, so its stroke and
        // fill are set again here.
        setBorderFrameColor(borderColor);
        setBackgroundFrameColor(backgroundColor);

        typedArray.recycle();

        // Runs last so that the loading, icon and circular flags set above all take effect in a
        // single pass.
        updateLayout();
    }

    /**
     * Must run before any setter or layout method, since those use the views and frameDrawable
     * created here and would otherwise hit null fields.
     */
    public final void initViews() {
        rootView = FrameLayout.inflate(context, R.layout.button_layout, null);
        addView(rootView);

        textView = (TextView) rootView.findViewById(R.id.buttonTextView);
        iconView = (ImageView) rootView.findViewById(R.id.imageViewButton);
        progressBar = (android.widget.ProgressBar) rootView.findViewById(R.id.progressBar);

        contentLayout = rootView.findViewById(R.id.constraintLayout);
        mainLayout = rootView.findViewById(R.id.mainLayout);

        // On earlier platform versions no ripple is set, and mainLayout keeps the background it
        // has in the layout file.
        if (VersionChecker.checkIsLollipopOrUp()) {
            int solidRippleColor = getContext().getResources().getColor(R.color.solidRippleColor);

            mainLayout.setBackground(
                    DrawableUtils
                            .getAdaptiveRippleDrawable(
                                    solidRippleColor,
                                    solidRippleColor,
                                    (int) getContext().getResources().getDimension(R.dimen.roundCorners_ava))
            );
        }

        int cornerRadius = (int) getResources().getDimension(R.dimen.roundCorners_ava);

        FrameLayout shapeLayout = rootView.findViewById(R.id.buttonShapeLayout);

        frameDrawable = new GradientDrawable();
        frameDrawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes eight values, an x and y radius for each corner in the order
        // top-left, top-right, bottom-right, bottom-left. Giving all eight the same value rounds
        // every corner equally.
        frameDrawable.setCornerRadii(new float[] { (float) cornerRadius,  (float) cornerRadius, (float) cornerRadius,  (float) cornerRadius, (float) cornerRadius,  (float) cornerRadius, (float) cornerRadius,  (float) cornerRadius });
        // borderColor still holds its field default at this point. The attribute constructor later
        // calls setBorderFrameColor with the real value.
        frameDrawable.setStroke((int) getContext().getResources().getDimension(R.dimen.border_width), borderColor);


        shapeLayout.setBackground(frameDrawable);

        // The background read back here is the frameDrawable just set, so later alpha changes act
        // on the frame itself.
        Drawable background = shapeLayout.getBackground();
        this.background = background;

        // 127 out of 255 draws the frame at about half opacity while it is at rest.
        int alphaValue = 127;
        background.setAlpha(alphaValue);

        // The handler always returns false, so the event still reaches normal click handling and
        // the ripple; it only changes the frame alpha.
        setOnTouchListener((v, event) -> {
            if (!isClickable()) {
                return false;
            }

            Log.d("OnTouchListener", String.valueOf(event));

            try {
                // A border counts as present only when its color differs from the fullAlpha color
                // resource, the same test setBorderFrameColor uses to drop the stroke.
                boolean hasBorder = borderColor != getContext().getResources().getColor(R.color.fullAlpha);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (hasBorder) {
                        this.background.setAlpha(255);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (hasBorder) {
                        this.background.setAlpha(255);
                    }
                } else {
                    this.background.setAlpha(127);
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        });
    }

    /**
     * Applies the loading, icon and circular state to the views. updateLayout does the same steps
     * at once and then posts this method to run them again on a later message loop pass.
     */
    public final void applyLayout() {
        ConstraintLayout.LayoutParams textViewParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
        ConstraintLayout.LayoutParams progressBarParams = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();

        if (isLoading) {
            textView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            iconView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);

            int iconVisibility = iconVisible ? VISIBLE : GONE;
            iconView.setVisibility(iconVisibility);
        }

        // The visibility is read back from the view, so while loading the icon branch is skipped
        // even when iconVisible is true.
        final boolean iconIsVisible = iconView.getVisibility() == VISIBLE;

        if (iconIsVisible) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();

            DisplayMetrics r = getContext().getResources().getDisplayMetrics();
            // Example: an iconSpacing of 8 on a display with density 2.0 gives 16px. An icon with
            // a fixed width of 24px then gives spacingWithIcon = 40.
            int iconSpacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSpacing, r);

            int spacingWithIcon = params.width + iconSpacingPx;

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(contentLayout);

            // Both horizontal anchors are cleared first, so a constraint left from an earlier call
            // with the other iconOnEnd value does not remain next to the new one.
            constraintSet.clear(R.id.imageViewButton, ConstraintSet.START);
            constraintSet.clear(R.id.imageViewButton, ConstraintSet.END);

            // When iconOnEnd is true, the icon's end is tied to the text's start, which puts the
            // icon before the text, and the text gets a left margin. Otherwise the icon follows
            // the text and the text gets a right margin.
            if (iconOnEnd) {
                constraintSet.connect(R.id.imageViewButton, ConstraintSet.END, R.id.buttonTextView, ConstraintSet.START, iconSpacingPx);
            } else {
                constraintSet.connect(R.id.imageViewButton, ConstraintSet.START, R.id.buttonTextView, ConstraintSet.END, iconSpacingPx);
            }

            constraintSet.applyTo(contentLayout);

            if (iconOnEnd) {
                textViewParams.leftMargin = spacingWithIcon;
            } else {
                textViewParams.rightMargin = spacingWithIcon;
            }
        } else {
            // With no visible icon, both margins are reset so that space reserved by an earlier
            // call does not stay.
            textViewParams.leftMargin = 0;
            textViewParams.rightMargin = 0;
        }

        if (isCircular) {
            // Posted because getHeight is still zero before the first layout. Example: a 48px tall
            // button gets a 24px radius, which makes its ends fully round.
            post(() -> {
                int rippleColor = getContext().getResources().getColor(R.color.solidRippleColor);

                int layoutHeight = getHeight();
                int cornerRadius = layoutHeight / 2;

                frameDrawable.setCornerRadii(new float[] { (float) cornerRadius,  (float) cornerRadius, (float) cornerRadius,  (float) cornerRadius, (float) cornerRadius,  (float) cornerRadius, (float) cornerRadius,  (float) cornerRadius });

                mainLayout.setBackground(
                        DrawableUtils.getAdaptiveRippleDrawable(
                        rippleColor,
                        rippleColor,
                        cornerRadius
                ));
            });
        }

        // A disabled button is drawn at half opacity, and an enabled one at full opacity.
        setAlpha(isEnabled() ? 1.0f : 0.5f);
    }

    /**
     * Called by the attribute constructor, setEnabled and setIconVisible. It applies the state
     * immediately and then posts applyLayout, so margins and constraints are applied again once
     * the views have been laid out.
     */
    public void updateLayout() {
        ConstraintLayout.LayoutParams textViewParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
        ConstraintLayout.LayoutParams progressBarParams = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();

        if (isLoading) {
            textView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            iconView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);

            int iconVisibility = iconVisible ? VISIBLE : GONE;
            iconView.setVisibility(iconVisibility);
        }

        final boolean iconIsVisible = iconView.getVisibility() == VISIBLE;

        if (iconIsVisible) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();

            DisplayMetrics r = getContext().getResources().getDisplayMetrics();
            int iconSpacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSpacing, r);

            int spacingWithIcon = params.width + iconSpacingPx;

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(contentLayout);

            constraintSet.clear(R.id.imageViewButton, ConstraintSet.START);
            constraintSet.clear(R.id.imageViewButton, ConstraintSet.END);

            if (iconOnEnd) {
                constraintSet.connect(R.id.imageViewButton, ConstraintSet.END, R.id.buttonTextView, ConstraintSet.START, iconSpacingPx);
            } else {
                constraintSet.connect(R.id.imageViewButton, ConstraintSet.START, R.id.buttonTextView, ConstraintSet.END, iconSpacingPx);
            }

            constraintSet.applyTo(contentLayout);

            if (iconOnEnd) {
                textViewParams.leftMargin = spacingWithIcon;
            } else {
                textViewParams.rightMargin = spacingWithIcon;
            }
        } else {
            textViewParams.leftMargin = 0;
            textViewParams.rightMargin = 0;
        }

        if (isCircular) {
            post(() -> {
                int rippleColor = getContext().getResources().getColor(R.color.solidRippleColor);

                int layoutHeight = getHeight();
                int cornerRadius = layoutHeight / 2;

                frameDrawable.setCornerRadii(new float[] { (float) cornerRadius,  (float) cornerRadius, (float) cornerRadius,  (float) cornerRadius, (float) cornerRadius,  (float) cornerRadius, (float) cornerRadius,  (float) cornerRadius });

                mainLayout.setBackground(
                        DrawableUtils.getAdaptiveRippleDrawable(
                        rippleColor,
                        rippleColor,
                        cornerRadius
                ));
            });
        }

        setAlpha(isEnabled() ? 1.0f : 0.5f);

        // The posted pass repeats the same steps after the current layout has finished.
        post(this::applyLayout);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Re-running the layout is what updates the disabled alpha.
        updateLayout();
    }

    public void setBackgroundFrameColor(int color) {
        frameDrawable.setColor(color);
    }

    /**
     * For the fullAlpha color the stroke width is set to 0, which removes the border; any other
     * color gets a stroke of the border_width dimension.
     */
    public void setBorderFrameColor(int color) {
        if (color == getContext().getResources().getColor(R.color.fullAlpha)) {
            frameDrawable.setStroke(0, color);
        } else {
            frameDrawable.setStroke((int) getContext().getResources().getDimension(R.dimen.border_width), color);
        }
    }

    /**
     * This resets the frame to half opacity and dims the text and icon to 0.5 when the button is
     * not clickable. The touch handler also returns early in that case.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        int alphaValue = 127;
        background.setAlpha(alphaValue);

        textView.setAlpha(clickable ? 1f : 0.5f);
        iconView.setAlpha(!clickable ? 0.5f : 1f);
    }

    public void setText(CharSequence text){
        textView.setText(text);
    }

    /**
     * Stores the flag and then re-runs the layout, so the text margins and icon constraints follow
     * the new visibility.
     */
    public void setIconVisible(Boolean iconIsVisible){
        int visibility = iconIsVisible ? VISIBLE : GONE;
        iconVisible = iconIsVisible;
        iconView.setVisibility(visibility);

        updateLayout();
    }

    public void setDrawable(int resId){
        iconView.setImageResource(resId);
    }

    /**
     * getIdentifier returns 0 when the name has no matching drawable in this package.
     */
    public void setDrawable(String resString){
        int resId = context.getResources().getIdentifier(resString, "drawable", context.getPackageName());
        iconView.setImageResource(resId);
    }
}

/*
 * A custom button view whose background frames are custom Drawables that paint a nine-patch and,
 * depending on the button type, place a send icon or draw a small bitmap with a ring beside the
 * label. updateButtonToImgResId builds the frames and installs them as the background; the
 * constructor calls it before the label exists, and setEnabled calls it again for SEND buttons.
 * The touch listener and the public animate methods drive press and release through ValueAnimators
 * that pick a frame and set the top padding. _enabledDurAnim records the last target so that a
 * repeated request finishes at once. Text setters forward to the inner TextView and record
 * fontSize, which the FILTER drawing reads.
 */
package com.chat.ruletka.buttons;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.ruletka.MainActivity;
import com.chat.ruletka.PublicHeaderDef;
import com.chat.ruletka.R;
import com.utils.BitmapUtils;

/**
 * Button whose background is a two-frame AnimationDrawable (frame 0 released, frame 1 pressed)
 * that is stepped by hand with selectDrawable, not by playing it.
 * The label may wrap: each draw sets the height to the text's height plus 3 dp.
 */
public class UIMultilineButton extends FrameLayout {


    /**
     * Created after the first updateButtonToImgResId call, so the frames read the label through
     * this field at draw time.
     */
    public TextView textView;
    /**
     * Text size in dp as last given to setTextSize or setTextSizeForce; the FILTER frame converts
     * it to pixels for its Paint.
     */
    public float fontSize = 0;
    private ImageView imageViewFlag;
    /**
     * Cached by recalculateTextOnly.
     */
    public int textHeight = 0;
    /**
     * Set to the icon width each time a FILTER frame draws.
     */
    public int imageHeight = 0;
    private Context context;
    private FrameLayout.LayoutParams textL;
    private int horPadding = 0;
    private int verPadding = 0;
    private int buttonType;
    private Paint mPiePaint;
    private int shadowoofset = PublicHeaderDef.SHADOW_OFFSET_BOTTOM + PublicHeaderDef.BORD_OFFSET;
    /**
     * Background with one frame per nine-patch; each updateButtonToImgResId call replaces it with
     * a new instance.
     */
    private AnimationDrawable drawableAnimationEnabled;
    /**
     * Index 0 holds the released nine-patch and index 1 the pressed one, matching the frame index.
     */
    private NinePatchDrawable ninePatchDrawables[];
    /**
     * Milliseconds per frame; each animator runs for halfSizeOfFrames times this, which is 20 ms
     * with these defaults.
     */
    private int animdur = 10;
    /**
     * Number of frames and nine-patches; frame indices run from 0 to this value minus one.
     */
    private int halfSizeOfFrames = 2;
    private Typeface robotoMedium;
    private boolean _enabled = true;
    /**
     * Last press target: -1 before any press or after unlockAnimation, 0 released, 1 pressed.
     */
    private int _enabledDurAnim = -1;
    private ImageView imageCircleView;
    private ImageView imageView;

    public UIMultilineButton(Context ctx, int buttonType) {
        super(ctx);

        this.context = ctx;
        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        // Must be allocated before updateButtonToImgResId fills it below.
        ninePatchDrawables = new NinePatchDrawable[halfSizeOfFrames];
        this.buttonType = buttonType;
        //Support for background press
        int fileDrawableId = ctx.getResources().getIdentifier(PublicHeaderDef.allCountriesFileName, "drawable", ctx.getApplicationContext().getPackageName());
        // Runs while textView and imageView are still null, so the frames capture an empty label
        // and no alpha is applied here.
        updateButtonToImgResId(fileDrawableId);

        textView = new TextView(ctx);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setTypeface(robotoMedium);
        textL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(textView, textL);

        // Depends on the call above having created the AnimationDrawable; without that call this
        // line would throw.
        drawableAnimationEnabled.setOneShot(true);

        if (buttonType == PublicHeaderDef.ButtonType.SEND) {

            imageView = new ImageView(ctx);
            imageView.setPadding(0, 0, 0, 0);
            if (MainActivity.isTablet) {
                imageView.setImageResource(R.drawable.icon_send_tab);
            } else {
                imageView.setImageResource(R.drawable.icon_send);
            }

            // Initial size only; the frames' draw code later overwrites this image's size and
            // margins.
            FrameLayout.LayoutParams params = (MainActivity.isTablet) ? new FrameLayout.LayoutParams(px(36), px(30)) : new FrameLayout.LayoutParams(px(24), px(20));
            addView(imageView, params);
        }

        this.setOnTouchListener(new View.OnTouchListener() {

            private Rect rect;
            private boolean isIns = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The rect is in parent coordinates, so the touch point is offset by
                        // getLeft and getTop before each contains check.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        animateButtonToState(true, new animationCallback() {
                            @Override
                            public void animationEnd() {
                            }
                        });
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            isIns = false;
                        } else {
                            isIns = true;
                        }
                    }
                    // Releases when the gesture is cancelled or the finger ends outside the
                    // button. A release inside keeps the pressed frame until
                    // animateButtonToState(false) or animateButtonToStateWithReverse is called.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP
                            && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())
                            && !isIns) {
                        animateButtonToState(false, new animationCallback() {
                            @Override
                            public void animationEnd() {
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception raised while handling the event is printed, and the event
                    // still returns false.
                    e.printStackTrace();
                }
                // Returning false leaves the event unconsumed, so other handlers such as click
                // listeners still receive it.
                return false;

            }

        });


    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


    public void resetAnimation() {
        // Shows the released frame without changing _enabledDurAnim or the padding.
        drawableAnimationEnabled.selectDrawable(0);
        Log.w("logapp1", "resetAnimation");
    }

    public void unlockAnimation() {
        // -1 matches neither target, so the next animateButtonToState call runs in either
        // direction.
        _enabledDurAnim = -1;
    }

    public void setShadowLayer(int shadowp, int xoffset, int yoffset, int color) {

        Log.w("logapp1", "setShadowLayer");

        if (textView != null) {
            textView.setShadowLayer(shadowp, xoffset, yoffset, color);
        }
    }

    public void setTypeface(Typeface t) {
        if (textView != null) {
            textView.setTypeface(t);
        }
    }

    public void setTextSizeForce(float heightTextPx) {
        if (textView != null) {
            // The size is in dp; fontSize keeps it for the FILTER frame.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, heightTextPx);
            fontSize = heightTextPx;
            textView.requestLayout();
        }
    }

    public float setTextSize(float heightTextPx) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, heightTextPx);
            fontSize = heightTextPx;
            textView.requestLayout();
        }
        // Always returns 0.
        return 0;
    }

    public float setTextSize(float heightTextPx, int horP, int verP) {

        if (textView != null) {
            horPadding = horP;
            verPadding = verP;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, heightTextPx);
            fontSize = heightTextPx;
            textView.requestLayout();
        }

        return 0;


    }

    public int recalculateTextOnly(int width) {

        if (textView != null) {
            // An exact width with an unspecified height lets the label wrap at that width. For
            // example, a width of 300 px on a label that needs two lines returns the height of two
            // lines, which is also cached in textHeight.
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            textView.measure(widthSpec, 0);
            return textHeight = textView.getMeasuredHeight();
        } else {
            return 0;
        }

    }

    public int getTextHeight() {
        // Both specs are unspecified, so the text is not wrapped to any width.
        textView.measure(0, 0);
        return textView.getMeasuredHeight();
    }

    /**
     * The int is the TypedValue unit passed through to TextView; unlike the other overloads, this
     * one leaves fontSize unchanged.
     */
    public void setTextSize(int sizePt, float heightTextPx) {

        if (textView != null) {
            textView.setTextSize(sizePt, heightTextPx);
        }

    }

    public void setTextColor(int color) {

        if (textView != null) {
            textView.setTextColor(color);
        }

    }

    public void setText(int resIdText) {
        if (textView != null) {
            textView.setText(resIdText);
        }
    }

    public void setText(String strText) {
        if (textView != null) {
            textView.setText(strText);
        }
    }

    /**
     * Rebuilds the two-frame background. resId is the bitmap that only FILTER frames draw; 0 skips
     * it.
     */
    public void updateButtonToImgResId(final int resId) {

        drawableAnimationEnabled = new AnimationDrawable();

        final int typeOrient = context.getResources().getConfiguration().orientation;

        int frameSet = 2;
        // A STOP type that is not also the START value picks nine-patch set 1; every other type
        // uses set 2.
        if (buttonType != PublicHeaderDef.ButtonType.START && buttonType == PublicHeaderDef.ButtonType.STOP) {
            frameSet = 1;
        }

        if (imageView != null) {
            // Only SEND buttons have imageView; they drop to half opacity while disabled.
            setAlpha((_enabled) ? 1.0f : 0.5f);
        }

        for (int i = 0; i < halfSizeOfFrames; i++) {
            // For set 2 this yields btn_2_01 (released) and btn_2_02 (pressed).
            String resSt = "btn_" + frameSet + "_0" + (i + 1);

            // The resource must exist and be a nine-patch, or the cast throws.
            NinePatchDrawable np = (NinePatchDrawable) ContextCompat.getDrawable(context, context.getResources().getIdentifier(resSt, "drawable", context.getApplicationContext().getPackageName()));

            ninePatchDrawables[i] = np;
        }

        final int shadowP = px(2);

        String strText = "";

        if (textView != null) {
            // The label is captured as it is now; later setText calls reach these frames only when
            // this method runs again.
            strText = textView.getText().toString();
        }


        for (int i = 0; i < halfSizeOfFrames; i++) {

            final int fin = i;

            final String finStrText = strText;

            Drawable d = new Drawable() {

                @Override
                public void draw(Canvas cv) {

                    // The parent must supply FrameLayout.LayoutParams with the width set in
                    // pixels, since both the cast and the exact width spec depend on it.
                    FrameLayout.LayoutParams layP = (LayoutParams) getLayoutParams();

                    mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mPiePaint.setStyle(Paint.Style.FILL);
                    mPiePaint.setColor(Color.BLACK);

                    int widthSpec = MeasureSpec.makeMeasureSpec(layP.width, MeasureSpec.EXACTLY);
                    textView.measure(widthSpec, 0);
                    // Example: a label measured at 40 px with density 2 gives 40 + 6 = 46.
                    final int height = textView.getMeasuredHeight() + px(3);

                    // The rect uses the height from before it is replaced below, so this draw
                    // keeps the old height. The new height takes effect only on a later layout,
                    // because nothing here requests one.
                    Rect rec = new Rect(0, 0, layP.width, layP.height);

                    layP.height = height;


                    NinePatchDrawable ninePatchDrawable = ninePatchDrawables[fin];
                    ninePatchDrawable.setBounds(rec);

                    ninePatchDrawable.draw(cv);


                    if (imageView != null) {

                        // The icon is square with side (height minus offset) / 1.6, centred
                        // horizontally and raised by half the offset. For example, height 80,
                        // width 200 and offset 16 give size 40, left 80 and top 12. Like the
                        // height, these params change without a layout request.
                        int imageSize = (int) ((layP.height - PublicHeaderDef.BORD_OFFSET_BUTTON) / 1.6f);
                        int imageXMargin = (layP.width - imageSize) / 2;
                        int imageYMargin = (layP.height - imageSize) / 2 - PublicHeaderDef.BORD_OFFSET_BUTTON / 2;

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        params.width = imageSize;
                        params.height = imageSize;
                        params.leftMargin = imageXMargin;
                        params.topMargin = imageYMargin;
                    }

                    if (buttonType == PublicHeaderDef.ButtonType.FILTER) {

                        mPiePaint.reset();
                        mPiePaint.setStyle(Paint.Style.FILL);
                        mPiePaint.setAntiAlias(true);
                        //Change type
                        mPiePaint.setTypeface(robotoMedium);
                        // fontSize is in dp, so converting it here matches the label's pixel size.
                        mPiePaint.setTextSize(px(fontSize));
                        mPiePaint.setLinearText(true);


                        Rect rect = new Rect();

                        float widthTextSize = 0;

                        if (finStrText != null) {
                            mPiePaint.getTextBounds(finStrText, 0, finStrText.length(), rect);
                            widthTextSize = mPiePaint.measureText(finStrText);
                        }

                        int image_w = PublicHeaderDef.BUTTON_ICON_WIDTH;
                        imageHeight = image_w;
                        // Places the icon to the right of the centred label. For example, width
                        // 300, icon 20, text 100 px wide and density 2 give 140 + 50 + 8 = 198.
                        int imageX = (int) ((layP.width - image_w) / 2 + widthTextSize / 2 + px(4));
                        // Adding the frame index draws the pressed icon one pixel lower.
                        int imageY = (layP.height - image_w) / 2 + fin;


                        mPiePaint.setColor(Color.BLACK);
                        mPiePaint.setStrokeWidth(1);
                        mPiePaint.setAlpha(255);


                        try {
                            if (image_w > 0) {
                                if (resId != 0) {
                                    // Decoded and scaled on every draw; any exception is
                                    // swallowed, so the ring below is still drawn.
                                    Bitmap decoded = BitmapFactory.decodeResource(getResources(), resId);
                                    Bitmap scaled = BitmapUtils.scaleBitmap(decoded, image_w, image_w);
                                    cv.drawBitmap(scaled, imageX, imageY - PublicHeaderDef.SHADOW_OFFSET_BOTTOM, mPiePaint);
                                }
                            }
                        } catch (Exception e) {
                        }


                        // The ring is drawn at about 15% opacity (38 of 255), and it is drawn even
                        // when resId is 0.
                        mPiePaint.setAlpha(38);
                        mPiePaint.setStyle(Paint.Style.STROKE);

                        int orad = (image_w) / 2;
                        int rAl = imageX + orad;
                        int rAT = imageY + orad - PublicHeaderDef.SHADOW_OFFSET_BOTTOM;
                        // Centred on the bitmap with the same upward shift, 1 dp inside its edge.
                        int rArad = orad - px(1);
                        cv.drawCircle(rAl, rAT, rArad, mPiePaint);
                    }

                }

                // Alpha and color filter requests are ignored, so these frames always draw as
                // painted.
                @Override
                public void setAlpha(int alpha) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {

                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }


            };


            // The duration matters only if the drawable is started; otherwise the frames are
            // picked directly with selectDrawable.
            drawableAnimationEnabled.addFrame(d, animdur);
        }


        // setBackground needs API 16; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawableAnimationEnabled);
        } else {
            setBackgroundDrawable(drawableAnimationEnabled);
        }

    }

    public void animateButtonToStateWithReverse(final animationCallback callback) {

        // Already pressed: only release, then pass the callback on.
        if (_enabledDurAnim == 1) {

            animateButtonToState(false, new animationCallback() {
                @Override
                public void animationEnd() {
                    callback.animationEnd();
                }
            });

        } else {

            final int leftp = getPaddingLeft();
            final int topp = getPaddingTop();
            final int rightp = getPaddingRight();
            final int bottomp = getPaddingBottom();

            // Release half, started only when the press below ends; the callback fires after it.
            final ValueAnimator animator = ValueAnimator.ofInt(halfSizeOfFrames - 1, 0);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {

                    int value = (int) animation.getAnimatedValue();

                    // Top padding becomes px(value) + value and replaces the original top padding.
                    // For example, density 2 gives 3 px at frame 1 and 0 at frame 0.
                    setPadding(leftp, px(value) + value, rightp, bottomp);

                    final int x = (int) animation.getAnimatedValue();
                    drawableAnimationEnabled.selectDrawable(x);


                }
            });

            animator.setDuration(halfSizeOfFrames * animdur);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    callback.animationEnd();
                }
            });


            // Press half: frame 0 to 1 over 20 ms, then the release takes another 20 ms.
            // _enabledDurAnim is left unchanged on this path.
            ValueAnimator pressAnimator = ValueAnimator.ofInt(0, halfSizeOfFrames - 1);

            pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();

                    setPadding(leftp, px(value) + value, rightp, bottomp);

                    final int x = (int) animation.getAnimatedValue();
                    drawableAnimationEnabled.selectDrawable(x);
                }
            });

            pressAnimator.setDuration(halfSizeOfFrames * animdur);

            pressAnimator.start();

            pressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animator.start();
                }
            });
        }
    }


    /**
     * callback must be non-null. It runs at once when the target already matches _enabledDurAnim,
     * and otherwise when the animator ends.
     */
    public void animateButtonToState(boolean enabled, final animationCallback callback) {


        final int leftp = getPaddingLeft();
        final int toppad = getPaddingTop();
        final int rightp = getPaddingRight();
        final int bottomp = getPaddingBottom();


        if (_enabledDurAnim == ((enabled) ? 1 : 0)) {
            callback.animationEnd();
            return;
        }

        // Stored before animating, so a repeat request made during the animation returns
        // immediately.
        _enabledDurAnim = (enabled) ? 1 : 0;

        Log.w("logapp1", "--------- animateButtonToState");

        if (drawableAnimationEnabled.isRunning()) {
            Log.d("logapp1", "drawableAnimationEnabled.isRunning()");
        }


        if (enabled) {

            ValueAnimator animator = ValueAnimator.ofInt(0, halfSizeOfFrames - 1);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {

                    int value = (int) animation.getAnimatedValue();


                    // The pressed frame pushes the content down by 1 dp of top padding, replacing
                    // the original top padding.
                    setPadding(leftp, px(value), rightp, bottomp);

                    final int x = (int) animation.getAnimatedValue();
                    drawableAnimationEnabled.selectDrawable(x);
                }
            });

            animator.setDuration(halfSizeOfFrames * animdur);

            animator.start();

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    callback.animationEnd();
                }
            });

        } else {

            // Runs backwards to frame 0 and zero top padding.
            ValueAnimator animator = ValueAnimator.ofInt(halfSizeOfFrames - 1, 0);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {

                    int value = (int) animation.getAnimatedValue();

                    setPadding(leftp, px(value), rightp, bottomp);

                    final int x = (int) animation.getAnimatedValue();
                    drawableAnimationEnabled.selectDrawable(x);
                }
            });

            animator.setDuration(halfSizeOfFrames * animdur);
            animator.start();

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    callback.animationEnd();
                }
            });

        }

    }

    /**
     * Notified when a press or release finishes, or immediately if nothing needs animating.
     */
    public interface animationCallback {
        void animationEnd();
    }


    private int px(float dp) {
        // Example: density 2.75 turns 3 dp into round(8.25) = 8 px.
        return Math.round(dp * this.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setEnabled(boolean enabled) {

        // Acts only on a real change of state.
        if (_enabled != enabled) {
            _enabled = enabled;

            if (buttonType == PublicHeaderDef.ButtonType.SEND) {
                // Rebuilds the SEND frames so the alpha follows the new state. This also
                // recaptures the current label and replaces the background drawable.
                updateButtonToImgResId(0);
            }


            super.setEnabled(enabled);
        }
    }


}

/*
 * A FrameLayout button whose background is a two-frame AnimationDrawable of nine-patch images:
 * frame 0 is drawn released and the last frame pressed. updateButtonToImgResId builds those
 * frames. Each frame paints its nine-patch over the button's layout size and, depending on
 * buttonType, places the send icon (type 4) or paints a bitmap with a faint ring beside the text
 * (type 3). The touch listener and the animate methods step through the frames with ValueAnimators
 * instead of playing the drawable, and shift the top padding in step. _enabledDurAnim records the
 * last requested end state, so a repeated request returns at once.
 */
package com.chat.ruletka.buttons;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.ruletka.MainActivity;
import com.chat.ruletka.PublicHeaderDef;
import com.chat.ruletka.R;
import com.utils.BitmapUtils;

public class UITimerButton extends FrameLayout {

    /**
     * Last size passed to the float setTextSize overloads; the type-3 frame scales it by screen
     * density to size the paint it measures text with.
     */
    public float fontSize = 0;
    /**
     * Natural single-line text height, filled only by recalculateTextOnly.
     */
    public int textHeight = 0;
    /**
     * Set to PublicHeaderDef.BUTTON_ICON_WIDTH each time a type-3 frame is drawn; stays 0 for
     * other types or before the first draw.
     */
    public int imageHeight = 0;
    /**
     * Rebuilt by every updateButtonToImgResId call; the animators pick its frames with
     * selectDrawable and never play it with start().
     */
    private AnimationDrawable drawableAnimationEnabled;
    /**
     * One nine-patch per frame, filled by updateButtonToImgResId and read by index in each frame's
     * draw.
     */
    private NinePatchDrawable[] ninePatchDrawables;
    private Context context;
    private Paint mPiePaint;
    private int horPadding = 0;
    private int verPadding = 0;
    private int shadowoofset = PublicHeaderDef.SHADOW_OFFSET_BOTTOM + PublicHeaderDef.BORD_OFFSET;
    /**
     * Milliseconds per frame; each animator runs for halfSizeOfFrames * animdur, 2 * 10 = 20 ms.
     */
    private int animdur = 10;
    /**
     * Number of frames and nine-patches; frame indices run from 0 to halfSizeOfFrames - 1, so 0 is
     * released and 1 is pressed.
     */
    private int halfSizeOfFrames = 2;
    /**
     * Mirrors the view's enabled flag; it starts true so the constructor's setEnabled(false)
     * always runs the override body.
     */
    private boolean _enabled = true;
    /**
     * -1 before the first animation or after unlockAnimation, 0 after a release was requested, 1
     * after a press; animateButtonToState skips animating when asked for the value it already
     * holds.
     */
    private int _enabledDurAnim = -1;
    private Typeface robotoMedium;
    private ImageView imageCircleView;
    private ImageView imageViewFlag;
    private int buttonType;

    public UITimerButton(Context context, int typeButton, int heightBord) {
        super(context);
        this.context = context;
        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

        ninePatchDrawables = new NinePatchDrawable[halfSizeOfFrames];
        buttonType = typeButton;

        // Resolved by name at run time; getIdentifier yields 0 when no such drawable exists, and
        // only type-3 frames use this id.
        int intId = context.getResources().getIdentifier(PublicHeaderDef.allCountriesFileName, "drawable", context.getApplicationContext().getPackageName());

        // Runs while textView and imageView are still null, so these first frames capture empty
        // text and skip the alpha update.
        updateButtonToImgResId(intId);
        textView = new TextView(context);

        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(robotoMedium);

        FrameLayout.LayoutParams textL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(textView, textL);

        // Applies only to this AnimationDrawable instance; drawables rebuilt later by
        // updateButtonToImgResId are not set one-shot.
        drawableAnimationEnabled.setOneShot(true);

        // Type 4 gets a send-icon child; its size here is provisional, because each background
        // frame draw overwrites its layout params.
        if (typeButton == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            }
            imageView = new ImageView(context);
            imageView.setPadding(0, 0, 0, 0);
            if (MainActivity.isTablet)
                imageView.setImageResource(R.drawable.icon_send_tab);
            else
                imageView.setImageResource(R.drawable.icon_send);

            FrameLayout.LayoutParams imageParam;
            if (MainActivity.isTablet)
                imageParam = new FrameLayout.LayoutParams(px(36), px(30));
            else
                imageParam = new FrameLayout.LayoutParams(px(24), px(20));
            addView(imageView, imageParam);
        }

        // For type 4 this rebuilds the frames now that textView and imageView exist, so the whole
        // button dims to alpha 0.5 and the current text is captured.
        setEnabled(false);
        this.setOnTouchListener(new OnTouchListener() {

            Rect rect;
            // rect is replaced on each ACTION_DOWN, but isIns is not reset there, so it keeps the
            // last ACTION_MOVE result, which may come from an earlier gesture.
            private boolean isIns = true;

            @Override
            public boolean onTouch(final View _v, final MotionEvent _event) {

                Log.e("logapp1", "setOnTouchListener = " + _event.getAction());
                // rect is in parent coordinates, so the
                // event's view-relative x/y get left/top added.
                if (_event.getAction() == MotionEvent.ACTION_DOWN) {
                    rect = new Rect(_v.getLeft(), _v.getTop(), _v.getRight(), _v.getBottom());
                    // Requests the pressed end state; if the button is already pressed, the empty
                    // callback returns at once.
                    animateButtonToState(true, new animationCallback() {
                        @Override
                        public void animationEnd() {
                        }
                    });
                }
                if (_event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(_v.getLeft() + (int) _event.getX(), _v.getTop() + (int) _event.getY())) {
                        isIns = false;
                    } else
                        isIns = true;
                }
                // A release inside the button starts no animation here and leaves _enabledDurAnim
                // at 1; animateButtonToStateWithReverse then runs only the release half.
                if (_event.getAction() == MotionEvent.ACTION_UP) {
                    // released outside the button after the finger had left it
                    if (!rect.contains(_v.getLeft() + (int) _event.getX(), _v.getTop() + (int) _event.getY()) && !isIns) {
                        animateButtonToState(false, new animationCallback() {
                            @Override
                            public void animationEnd() {

                            }
                        });
                    }

                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // such as click detection, still runs.
                return false;
            }
        });

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Shows the released frame without touching _enabledDurAnim, so a later
     * animateButtonToState(false) still animates if the state is 1.
     */
    public void resetAnimation() {
        drawableAnimationEnabled.selectDrawable(0);
        Log.w("logapp1", "resetAnimation");
    }

    /**
     * Forgets the recorded state, so the next animateButtonToState call animates whichever way it
     * is asked.
     */
    public void unlockAnimation() {
        _enabledDurAnim = -1;
    }

    public void setShadowLayer(int r, int x, int y, int color) {
        Log.w("logapp1", "setShadowLayer");
        if (textView != null)
            textView.setShadowLayer(r, x, y, color);
    }

    public void setTypeface(Typeface typeface) {
        if (textView != null)
            textView.setTypeface(typeface);
    }

    public void setTextSizeForce(float size) {
        if (textView != null) {
            textView.setTextSize(size);
            fontSize = size;
            textView.requestLayout();
        }
    }

    /**
     * The size is in the TextView's default unit, scaled sp; the method always returns 0.
     */
    public float setTextSize(float size) {
        if (textView != null) {
            textView.setTextSize(size);
            fontSize = size;
            textView.requestLayout();

        }
        return 0;
    }

    public float setTextSize(float size, int horPad, int verPad) {
        if (textView != null) {
            horPadding = horPad;
            verPadding = verPad;

            textView.setTextSize(size);
            fontSize = size;
            textView.requestLayout();

        }
        return 0;
    }


    public void recalculateTextOnly() {
        if (textView != null) {
            // A MeasureSpec of 0 is UNSPECIFIED with size 0, so the text is measured at its
            // natural height with no width limit.
            textView.measure(0, 0);
            textHeight = textView.getMeasuredHeight();
        }
    }

    /**
     * Unlike the float overloads, this does not update fontSize, so type-3 frames keep measuring
     * with the old size.
     */
    public void setTextSize(int unit, float size) {
        if (textView != null)
            textView.setTextSize(unit, size);
    }

    /**
     * Called when an animate method finishes, or at once when no animation is needed.
     */
    public interface animationCallback {
        void animationEnd();
    }

    public TextView textView;

    private ImageView imageView;

    public void setTextColor(int textColor) {
        if (textView != null)
            textView.setTextColor(textColor);
    }

    public void setText(int resid) {
        if (textView != null)
            textView.setText(resid);
    }

    public void setText(String text) {
        if (textView != null)
            textView.setText(text);
    }

    /**
     * Builds a new frame set and installs it as the background. The text that type 3 measures is
     * read once here, so later setText calls reach the frames only after this runs again; resId is
     * used only by type 3.
     */
    public void updateButtonToImgResId(final int resId) {
        drawableAnimationEnabled = new AnimationDrawable();

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        }

        // buttonType 0 picks the btn_1 nine-patch set; every other type uses btn_2.
        int typeLoc = 2;
        if (buttonType == 1) {
            typeLoc = 2;
        } else if (buttonType == 0) {
            typeLoc = 1;
        } else {
            typeLoc = 2;
        }
        // Only once imageView exists (type 4 after construction) does the whole button dim to
        // alpha 0.5 while disabled.
        if (imageView != null)
            setAlpha(_enabled ? 1f : 0.5f);

        // Names are btn_<typeLoc>_0<n> with n counting from 1, e.g. btn_2_01 and btn_2_02 for type
        // 1; each must exist as a nine-patch, or the lookup or the cast throws.
        for (int i = 0; i < halfSizeOfFrames; i++) {
            NinePatchDrawable drawablePartAnimation = (NinePatchDrawable) ContextCompat.getDrawable(context, context.getResources().getIdentifier(
                    "btn_" + typeLoc + "_0" + (i + 1), "drawable", context.getApplicationContext().getPackageName()));
            ninePatchDrawables[i] = drawablePartAnimation;
        }

        int bordOffsetSize = px(2);

        final int finalResId = resId;

        String txt = "";
        if (textView != null)
            txt = textView.getText().toString();

        final String finalTxt = txt;
        // finalI fixes each frame's index, which selects its nine-patch and, for type 3, moves the
        // bitmap 1 px lower on the pressed frame.
        for (int i = 0; i < halfSizeOfFrames; i++) {
            final int finalI = i;
            Drawable frame = new Drawable() {

                @Override
                public void draw(Canvas canvas) {
                    // These are the button's own layout params; the parent must give
                    // FrameLayout.LayoutParams with explicit pixel width and height, because the
                    // nine-patch is sized from them rather than from the canvas.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                    mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mPiePaint.setStyle(Paint.Style.FILL);
                    mPiePaint.setColor(Color.BLACK);

                    Rect npdBounds = new Rect(0, 0, params.width, params.height);
                    NinePatchDrawable drawableAnimationPart = ninePatchDrawables[finalI];
                    drawableAnimationPart.setBounds(npdBounds);
                    drawableAnimationPart.draw(canvas);

                    if (imageView != null) {
                        // The icon side is (height - BORD_OFFSET_BUTTON) / 1.6, centred
                        // horizontally and raised by half the offset; e.g. height 100, offset 20
                        // and width 200 give side 50, left margin 75 and top margin 15.
                        int ww = (int) ((params.height - PublicHeaderDef.BORD_OFFSET_BUTTON) / 1.6f);
                        int hh = ww;
                        int centreX = (params.width - ww) / 2;
                        int centreY = (params.height - hh) / 2 - (PublicHeaderDef.BORD_OFFSET_BUTTON / 2);
                        // Only the params fields change; the icon moves when a later layout pass
                        // reads them.
                        FrameLayout.LayoutParams imageLParam = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        imageLParam.width = hh;
                        imageLParam.height = hh;
                        imageLParam.leftMargin = centreX;
                        imageLParam.topMargin = centreY;
                    }

                    if (buttonType == 3) {
                        mPiePaint.reset();
                        mPiePaint.setStyle(Paint.Style.FILL);
                        mPiePaint.setAntiAlias(true);
                        mPiePaint.setTypeface(robotoMedium);

                        mPiePaint.setTextSize(px(fontSize));

                        mPiePaint.setLinearText(true);
                        Rect txtBounds = new Rect();
                        float wwtext = 0;
                        if (finalTxt != null) {
                            mPiePaint.getTextBounds(finalTxt, 0, finalTxt.length(), txtBounds);
                            wwtext = mPiePaint.measureText(finalTxt);
                        }
                        int ww = PublicHeaderDef.BUTTON_ICON_WIDTH;
                        imageHeight = ww;

                        int hh = ww;
                        // The bitmap's left edge sits half the text width plus 4 dp right of
                        // centre; e.g. width 200, ww 20, wwtext 60 and density 2 give 90 + 30 + 8
                        // = 128.
                        int centreX = (int) ((params.width - ww) / 2 + (wwtext / 2) + px(4));
                        int centreY = (params.height - hh) / 2 + finalI;
                        mPiePaint.setColor(Color.BLACK);

                        mPiePaint.setStrokeWidth(1);
                        mPiePaint.setAlpha(255);
                        if (ww > 0) {
                            // The bitmap is decoded and scaled on every draw; any exception skips
                            // it, and only the ring below is drawn.
                            try {
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), finalResId);
                                bitmap = BitmapUtils.scaleBitmap(bitmap, (ww), (ww));
                                canvas.drawBitmap(bitmap, centreX, centreY - PublicHeaderDef.SHADOW_OFFSET_BOTTOM, mPiePaint);
                            } catch (Exception e) {
                            }
                        }


                        // Alpha 38 of 255, about 15%, for a 1 px ring inset 1 dp inside the
                        // bitmap's edge.
                        mPiePaint.setAlpha(38);
                        mPiePaint.setStyle(Paint.Style.STROKE);

                        canvas.drawCircle(centreX + (ww / 2),
                                centreY + (ww / 2) - PublicHeaderDef.SHADOW_OFFSET_BOTTOM,
                                (ww / 2) - px(1),
                                mPiePaint);
                    }
                }

                @Override
                public void setAlpha(int i) {

                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {

                }

                @Override
                public int getOpacity() {
                    // 0 is PixelFormat.UNKNOWN.
                    return 0;
                }
            };

            // The duration is only recorded; the animators choose frames themselves.
            drawableAnimationEnabled.addFrame(frame, animdur);
        }
        // setBackground exists from API 16 (JELLY_BEAN); older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawableAnimationEnabled);
        } else {
            setBackgroundDrawable(drawableAnimationEnabled);
        }
    }

    /**
     * Plays a full press and release. If the button is already pressed, it runs only the release
     * through animateButtonToState; otherwise it steps frames 0 to 1, then 1 to 0, and calls back
     * after the second run, leaving _enabledDurAnim as it was.
     */
    public void animateButtonToStateWithReverse(final animationCallback callback) {
        Log.e("logapp1", " -- - " + String.valueOf(getPaddingBottom()));
        if (_enabledDurAnim == 1)
            animateButtonToState(false, new animationCallback() {
                @Override
                public void animationEnd() {
                    callback.animationEnd();
                }
            });
        else {
            final int leftp = getPaddingLeft();
            final int topp = getPaddingTop();
            final int rightp = getPaddingRight();
            final int bottomp = getPaddingBottom();

            final ValueAnimator valueAnimatorR = ValueAnimator.ofInt(halfSizeOfFrames - 1, 0);

            valueAnimatorR.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animatedValue = (int) valueAnimator.getAnimatedValue();
                    // Top padding here is value + px(value), e.g. 1 + 2 = 3 px at density 2 on the
                    // pressed frame, one pixel more than animateButtonToState uses; left, right
                    // and bottom come from the captured values, and any earlier top padding is
                    // replaced.
                    setPadding(leftp, animatedValue + px(animatedValue), rightp, bottomp);
                    int frameIndex = (int) valueAnimator.getAnimatedValue();
                    drawableAnimationEnabled.selectDrawable(frameIndex);
                    Log.e("logapp1", " -----------  " + (bottomp + px(halfSizeOfFrames - 1) - px((int) valueAnimator.getAnimatedValue())));
                }
            });
            valueAnimatorR.setDuration(halfSizeOfFrames * animdur);
            valueAnimatorR.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    callback.animationEnd();
                }
            });

            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, halfSizeOfFrames - 1);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animatedValue = (int) valueAnimator.getAnimatedValue();
                    setPadding(leftp, animatedValue + px(animatedValue), rightp, bottomp);
                    int frameIndex = (int) valueAnimator.getAnimatedValue();
                    Log.e("logapp1", " -----------  " + (bottomp + px(halfSizeOfFrames - 1) - px((int) valueAnimator.getAnimatedValue())));
                    drawableAnimationEnabled.selectDrawable(frameIndex);
                }
            });
            valueAnimator.setDuration(halfSizeOfFrames * animdur);
            valueAnimator.start();
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Chains the release after the press, so the callback fires only after both 20
                    // ms runs.
                    valueAnimatorR.start();
                }
            });
        }
    }


    /**
     * enabled means pressed here, not View enabled: true steps to the last frame and false back to
     * frame 0, each over 20 ms, then the callback runs. If the recorded state already matches, the
     * callback runs at once.
     */
    public void animateButtonToState(boolean enabled, final animationCallback callback) {

        final int leftp = getPaddingLeft();
        final int bottomp = getPaddingBottom();
        final int topp = getPaddingTop();
        final int rightp = getPaddingRight();

        if (_enabledDurAnim == (enabled ? 1 : 0)) {
            callback.animationEnd();
        } else {
            // The state is recorded before animating, so a repeated request during the run returns
            // at once instead of starting a second animator.
            _enabledDurAnim = enabled ? 1 : 0;
            Log.w("logapp1", "--------- animateButtonToState");
            if (drawableAnimationEnabled.isRunning())
                Log.d("logapp1", "drawableAnimationEnabled.isRunning()");
            if (enabled) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, halfSizeOfFrames - 1);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Top padding follows the frame index, px(1) when pressed, which pushes
                        // the centred text down.
                        setPadding(leftp, px((int) valueAnimator.getAnimatedValue()), rightp, bottomp);
                        int frameIndex = (int) valueAnimator.getAnimatedValue();
                        drawableAnimationEnabled.selectDrawable(frameIndex);
                    }
                });
                valueAnimator.setDuration(halfSizeOfFrames * animdur);
                valueAnimator.start();
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        callback.animationEnd();
                    }
                });
            } else {
                final ValueAnimator valueAnimatorR = ValueAnimator.ofInt(halfSizeOfFrames - 1, 0);

                valueAnimatorR.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        setPadding(leftp, px((int) valueAnimator.getAnimatedValue()), rightp, bottomp);
                        int frameIndex = (int) valueAnimator.getAnimatedValue();
                        drawableAnimationEnabled.selectDrawable(frameIndex);
                    }
                });
                valueAnimatorR.setDuration(halfSizeOfFrames * animdur);
                valueAnimatorR.start();
                valueAnimatorR.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        callback.animationEnd();
                    }
                });
            }
        }
    }

    /**
     * Rounds dp to px using display density; e.g. 4 dp at density 2.75 gives 11.
     */
    private int px(float dips) {
        final float DP = getResources().getDisplayMetrics().density;
        return Math.round(dips * DP);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a real change acts; type 4 rebuilds the frames to refresh the alpha and the
        // captured text, passing 0 because type 4 draws no bitmap.
        if (_enabled != enabled) {
            _enabled = enabled;
            if (buttonType == 4) {
                updateButtonToImgResId(0);
            }
            super.setEnabled(enabled);
        }
    }
}

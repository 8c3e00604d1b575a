/*
 * A FrameLayout button whose background is a two-frame AnimationDrawable: frame 0 is the normal
 * look and frame 1 the pressed look. Each frame paints a nine-patch chosen by button type, and
 * FILTER and SEX buttons also get an icon placed just right of the label. A centred single-line
 * TextView holds the label, and SEND buttons add an ImageView icon. The touch listener calls
 * animateButtonToState, which steps through the frames with a ValueAnimator and moves the top
 * padding by the same step in dp, so the label sinks when pressed. _enabledDurAnim stores the last
 * requested state, so a second request for the same state finishes at once.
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

public class UIButton extends FrameLayout {

	private TextView textView;
	private Context context;
	private int buttonType;
	public int state = 0;
	/**
	 * Label size in dp as last set by setTextSize or setTextSizeForce; the frame drawables convert
	 * it with dp() to measure the label and place the icon beside it.
	 */
	public float fontSize = 0;
	/**
	 * Unconstrained label height in pixels, filled only by recalculateTextOnly.
	 */
	public int textHeight = 0;

	/**
	 * Set to BUTTON_ICON_WIDTH each time a FILTER or SEX frame is drawn, so it stays 0 until the
	 * first such draw.
	 */
	public int imageHeight = 0;

	private AnimationDrawable drawableAnimationEnabled;

	private ImageView imageViewFlag;
	private ImageView imageCircleView;

	private Paint mPiePaint;

	/**
	 * One nine-patch per frame, index 0 normal and 1 pressed, loaded in updateButtonToImgResId and
	 * read by the frame drawables at draw time.
	 */
	private NinePatchDrawable ninePatchDrawables[];

	private Typeface robotoMedium;

	private int horPadding = 0;
	private int verPadding = 0;

	private ImageView imageView;
	FrameLayout.LayoutParams imageParam;

	/**
	 * Milliseconds per frame; each state animation lasts halfSizeOfFrames * animdur, which is 20
	 * ms with these values.
	 */
	private int animdur = 10;
	/**
	 * Frame count (normal plus pressed); it also sizes ninePatchDrawables and sets the end value
	 * of every animator.
	 */
	private int halfSizeOfFrames = 2;

	public boolean performClick(){
		return super.performClick();
	}
	private boolean _enabled = true;



	/**
	 * Last state requested from animateButtonToState: -1 for none yet or unlocked, 0 for normal, 1
	 * for pressed.
	 */
	private int _enabledDurAnim = -1;

	public void setVisibility(int visibile){
		super.setVisibility(visibile);

	}



	public UIButton(Context context, int type) {
		super(context);
		this.context = context;
		robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

		// The array must exist before updateButtonToImgResId fills it below.
		ninePatchDrawables = new NinePatchDrawable[halfSizeOfFrames];

		buttonType = type;

		// getIdentifier yields 0 when no drawable has that name; only FILTER and SEX frames decode
		// this id, and they do it inside a try block.
		int imgRes = context.getResources().getIdentifier(PublicHeaderDef.allCountriesFileName, "drawable", context.getApplicationContext().getPackageName());

		// Runs while textView and imageView are still null, so the frames get empty text and the
		// image-view layout step is skipped; it also creates drawableAnimationEnabled, which the
		// setOneShot call below needs.
		updateButtonToImgResId(imgRes);

		this.textView = new TextView(context);
		this.textView.setSingleLine();
		this.textView.setGravity(Gravity.CENTER);
		this.textView.setTypeface(robotoMedium);
		this.textView.setPadding(dp(2), 0, dp(2), 0);
		addView(textView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		drawableAnimationEnabled.setOneShot(true);


		if (type == PublicHeaderDef.ButtonType.SEND) {
			imageView = new ImageView(context);
			imageView.setPadding(0, 0, 0, 0);
			if (MainActivity.isTablet) {
				imageView.setImageResource(R.drawable.icon_send_tab);
			} else {
				imageView.setImageResource(R.drawable.icon_send);
			}

			if (MainActivity.isTablet) {
				// Fixed icon size in pixels; for SEND buttons updateButtonToImgResId keeps this
				// size and only sets the margins that centre it.
				imageParam = new FrameLayout.LayoutParams(dp(36), dp(30));
			} else {
				imageParam = new FrameLayout.LayoutParams(dp(24), dp(20));
			}

			addView(imageView, imageParam);

		}

		// The listener returns false, so the view's own touch handling, and with it click
		// detection, still gets every event; this listener only adds the press animation.
		setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			private boolean isIns = true;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Bounds are in the parent's coordinates, so later checks add getLeft and
						// getTop to the view-local x and y.
						rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
						animateButtonToState(true, new animationCallback() {
							public void animationEnd () {}
						});
					}

					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
							// isIns records whether the last move was inside, so a release counts
							// as outside only after the pointer has actually left.
							isIns = false;
						} else {
							isIns = true;
						}
					}

					// Releasing inside the bounds does not animate here, so the pressed state
					// stays until another call. A cancelled gesture returns to the normal state.
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						animateButtonToState(false, new animationCallback() {
							public void animationEnd () {}
						});
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Released outside the button after leaving it: return to the normal state
						if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()) && !isIns) {
							animateButtonToState(false, new animationCallback() {
								public void animationEnd () {

								}
							});
						}

					}
				} catch (Exception e){
					e.printStackTrace();
				}

				return false;
			}
		});
	}

	/**
	 * Shows the normal frame but leaves _enabledDurAnim and the top padding unchanged; call
	 * unlockAnimation as well if the next animateButtonToState must run whatever state is stored.
	 */
	public void resetAnimation(){
		drawableAnimationEnabled.selectDrawable(0);
		Log.w("logapp1", "resetAnimation");
	}

	/**
	 * Clears the stored state so the next animateButtonToState animates even when asked for the
	 * state it was last in.
	 */
	public void unlockAnimation(){
		_enabledDurAnim = -1;
	}

	public void setShadowLayer(int radius, int dx, int dy, int color){
		Log.w("logapp1", "setShadowLayer");
		if(textView!=null) {
			textView.setShadowLayer(radius, dx, dy, color);
		}
	}

	public void setTypeface(Typeface typeface) {
		if (textView != null) {
			textView.setTypeface(typeface);
		}
	}

	public void setTextSizeForce(float textSize){
		if (textView != null) {
			// Size is in dp, which matches how the frame drawables turn fontSize into pixels with
			// dp().
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			fontSize = textSize;


			textView.requestLayout();
		}
	}

	public float setTextSize(float textSize) {
		if (textView != null) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			fontSize = textSize;

			textView.requestLayout();
		}

		// Always returns 0.
		return 0;
	}


	public float setTextSize(float textSize, int hor, int ver) {
		if (textView != null) {
			// The padding values are only stored here; they are not applied to the view.
			horPadding = hor;
			verPadding = ver;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			fontSize = textSize;

			textView.requestLayout();
		}

		return 0;
	}

	public void recalculateTextOnly(){
		if (textView != null) {
			// A measure spec of 0 means UNSPECIFIED in both directions, so the result is the
			// label's natural single-line height.
			textView.measure(0, 0);
			textHeight = textView.getMeasuredHeight();
		}
	}

	/**
	 * Unlike the other setTextSize overloads, this takes any unit and leaves fontSize unchanged,
	 * so FILTER and SEX frames keep measuring with the old size.
	 */
	public void setTextSize(int type, float textSize) {
		if (textView != null) {
			textView.setTextSize(type, textSize);
		}
	}

	public void setTextColor(int color) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	public void setText(int resId) {
		if (textView != null) {
			textView.setText(resId);
		}
	}

	public void setText(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}



	/**
	 * Rebuilds the background: picks the nine-patch set for the button type and wraps each
	 * nine-patch in a frame drawable that draws it at the layout size, plus the imgId bitmap for
	 * FILTER and SEX buttons. It then installs the new AnimationDrawable. The frames keep the
	 * label text read here, so call this again after setText for the icon to follow the text
	 * width. When an image view exists, the button's layout params must already be
	 * FrameLayout.LayoutParams.
	 */
	public void updateButtonToImgResId(int imgId) {

		drawableAnimationEnabled = new AnimationDrawable();

		int orientation = this.context.getResources().getConfiguration().orientation;
		int btnType = 0;

		// Selects the btn_<n>_0<frame> background set for this button type
		if(buttonType==PublicHeaderDef.ButtonType.START||buttonType==PublicHeaderDef.ButtonType.SEND) {
			btnType = 2;
		}else if(buttonType==PublicHeaderDef.ButtonType.STOP) {
			btnType = 1;
		} else {
			btnType = 3;
		}

		if(imageView!=null) {
			// Dims the whole button to half opacity while disabled; the image view also gets 0.5
			// further down.
			setAlpha(_enabled ? 1.0f : 0.5f);
		}

		for (int i = 0; i < halfSizeOfFrames; i++) {
			// Names come from btnType and the 1-based frame index, so type 2 with index 0 gives
			// btn_2_01; the cast expects every one of them to be a nine-patch.
			Drawable d = ContextCompat.getDrawable(this.context, this.context.getResources().getIdentifier("btn_" + btnType + "_0" + (i + 1), "drawable", this.context.getApplicationContext().getPackageName()));
			NinePatchDrawable np = (NinePatchDrawable) d;
			ninePatchDrawables[i] = np;
		}


		String text = "";

		if(textView!=null) {
			text = textView.getText().toString();
		}

		for (int i = 0; i < halfSizeOfFrames; i++) {
			final int fragment = i;
			// The text is captured once per rebuild, so a later setText does not move the drawn
			// icon until this method runs again.
			final String finalText = text;
			Drawable frameDrawable = new Drawable() {
				@Override
				public void draw(Canvas canvas

				) {
					// Layout params are read at each draw and their width and height are used
					// directly as pixel sizes, so they must hold explicit sizes, not MATCH_PARENT
					// or WRAP_CONTENT.
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

					mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					mPiePaint.setStyle(Paint.Style.FILL);
					mPiePaint.setColor(Color.BLACK);

					Rect rect = new Rect(0, 0, layoutParams.width, layoutParams.height);
					NinePatchDrawable canDrawJPD = ninePatchDrawables[fragment];
					canDrawJPD.setBounds(rect);

					canDrawJPD.draw(canvas);

					if(buttonType==PublicHeaderDef.ButtonType.FILTER || buttonType==PublicHeaderDef.ButtonType.SEX) {
						mPiePaint.reset();
						mPiePaint.setStyle(Paint.Style.FILL);
						mPiePaint.setAntiAlias(true);
						mPiePaint.setTypeface(robotoMedium);
						mPiePaint.setTextSize(dp(fontSize));
						mPiePaint.setLinearText(true);

						int offset = PublicHeaderDef.BUTTON_ICON_WIDTH;

						mPiePaint.getTextBounds(finalText, 0, finalText.length(), rect);

						float width = mPiePaint.measureText(finalText);
						// The cap keeps the icon inside the button: with it, imgX is at most width
						// - offset - dp(2).
						float layoutMaxW = layoutParams.width - offset - dp(12);
						width = Math.min(width, layoutMaxW);
						imageHeight = offset;

						// Places the icon just right of the centred label: for a 200 px button,
						// offset 24, 60 px of text and density 2, this gives 88 + 30 + 8 = 126.
						int imgX = (int)(((layoutParams.width - offset) / 2) +  width/2 +  dp(4));

						// Adding the frame index moves the icon down one pixel in the pressed
						// frame.
						int imgY = (layoutParams.height - offset)/2 + fragment;

						mPiePaint.setColor(Color.BLACK);
						mPiePaint.setStrokeWidth(1);
						mPiePaint.setAlpha(255);

						if(offset>0) {
							try {
								Bitmap imageRes = BitmapFactory.decodeResource(getResources(), imgId);
								imageRes = BitmapUtils.scaleBitmap(imageRes, offset, offset);
								canvas.drawBitmap(imageRes, imgX, imgY - PublicHeaderDef.SHADOW_OFFSET_BOTTOM, mPiePaint);

							} catch (Exception e){
							}
						}
						// Low alpha (38 of 255) for the outline circle around the FILTER icon.
						mPiePaint.setAlpha(38);

						mPiePaint.setStyle(Paint.Style.STROKE);

						if(buttonType == PublicHeaderDef.ButtonType.FILTER) {
							// The circle is centred on the icon, with a radius of half the icon
							// width minus dp(1), and raised by the same SHADOW_OFFSET_BOTTOM as
							// the bitmap.
							canvas.drawCircle(imgX + offset / 2, (imgY + offset / 2) - PublicHeaderDef.SHADOW_OFFSET_BOTTOM, (offset / 2) - dp(1), mPiePaint);
						}
					}



				}

				@Override
				public void setAlpha(int alpha) { }

				@Override
				public void setColorFilter(@Nullable ColorFilter colorFilter) { }

				@Override
				public int getOpacity() {
					return PixelFormat.UNKNOWN;
				}


			};



			// The animators in this class pick frames directly with selectDrawable rather than
			// running the drawable.
			drawableAnimationEnabled.addFrame(frameDrawable, animdur);
		}


		if(imageView!=null) {
			imageView.setAlpha(_enabled ? 1.0f : 0.5f);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

			int imgViewWidth = (int) ((layoutParams.height - PublicHeaderDef.BORD_OFFSET_BUTTON) / 1.6f);

			int imgViewHeight = imageView.getMeasuredHeight();

			FrameLayout.LayoutParams imageParam = (FrameLayout.LayoutParams) imageView.getLayoutParams();



			if(buttonType==PublicHeaderDef.ButtonType.SEND){
				imgViewWidth = imageParam.width;
				imgViewHeight = imageParam.height;
			}

			// Centres the icon horizontally and raises it by half of BORD_OFFSET_BUTTON; a 120 px
			// button with a 48 px icon gives a left margin of 36.
			int imgViewMargin = (layoutParams.width - imgViewWidth) / 2;
			int imgViewMarginT = (layoutParams.height - imgViewHeight) / 2 - PublicHeaderDef.BORD_OFFSET_BUTTON / 2;


			if(buttonType!=PublicHeaderDef.ButtonType.SEND) {
				imageParam.width = imgViewHeight;
				imageParam.height = imgViewHeight;
			}
			imageParam.leftMargin = imgViewMargin;
			imageParam.topMargin = imgViewMarginT;

		}

		// setBackground exists only from API 16; older releases need the deprecated call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(drawableAnimationEnabled);
		} else {
			setBackgroundDrawable(drawableAnimationEnabled);
		}

	}

	/**
	 * Plays a press followed by a release. If the stored state is pressed, it only animates back
	 * to normal. Otherwise it runs the frames forward and then backward, and calls back after the
	 * backward run. It leaves _enabledDurAnim unchanged, and on the pressed frame its top padding
	 * is dp(1) + 1 instead of dp(1).
	 */
	public void animateButtonToStateWithReverse(final animationCallback callback){

		if(_enabledDurAnim==1) {
			animateButtonToState(false, new animationCallback() {
				public void animationEnd () {
					callback.animationEnd();

				}
			});
			return;
		}


		// Padding is captured once, so each animation step rewrites only the top padding.
		final int leftp = getPaddingLeft();
		final int rightp = getPaddingRight();
		final int bottomp = getPaddingBottom();

		final ValueAnimator valueAnimatorR = ValueAnimator.ofInt(halfSizeOfFrames - 1, 0);
		valueAnimatorR.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				final int value = (Integer) valueAnimator.getAnimatedValue();

				setPadding(leftp, dp(value) + value, rightp, bottomp);

				int frame = (Integer) valueAnimator.getAnimatedValue();

				drawableAnimationEnabled.selectDrawable(frame);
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

		final ValueAnimator valueAnimatorF = ValueAnimator.ofInt(0, halfSizeOfFrames - 1);
		valueAnimatorF.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				final int value = (Integer) valueAnimator.getAnimatedValue();

				setPadding(leftp, dp(value) + value, rightp, bottomp);

				int frame = (Integer) valueAnimator.getAnimatedValue();

				drawableAnimationEnabled.selectDrawable(frame);
			}
		});
		valueAnimatorF.setDuration(halfSizeOfFrames * animdur);
		valueAnimatorF.start();
		valueAnimatorF.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The reverse run starts only after the forward run ends, so the two never
				// overlap.
				valueAnimatorR.start();

			}
		});
	}


	/**
	 * Moves to pressed (true) or normal (false) by stepping frames 0 to 1 or 1 to 0 over
	 * halfSizeOfFrames * animdur ms, setting top padding to dp(frame) at each step. The callback
	 * fires when the animator ends, or at once if the state is already the stored one.
	 */
	public void animateButtonToState(boolean state, final animationCallback callback) {
		final int leftp = getPaddingLeft();
		final int bottomp = getPaddingBottom();
		final int rightp = getPaddingRight();
		if(_enabledDurAnim==(state?1:0)) {
			callback.animationEnd();
			return;
		}

		// The state is stored before the animation runs, so a repeat request during the animation
		// returns at once.
		_enabledDurAnim = state?1:0;

		Log.w("logapp1", "--------- animateButtonToState");

		if(drawableAnimationEnabled.isRunning()){
			Log.d("logapp1", "drawableAnimationEnabled.isRunning()");
		}

		if (state) {

			final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, halfSizeOfFrames-1);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					final int value = (Integer) valueAnimator.getAnimatedValue();
					// At density 2 the pressed frame gets a top padding of 2 px, which pushes the
					// label and icon down.
					setPadding(leftp, dp(value), rightp, bottomp);

					int frame = (Integer) valueAnimator.getAnimatedValue();

					drawableAnimationEnabled.selectDrawable(frame);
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

			final ValueAnimator valueAnimator = ValueAnimator.ofInt(halfSizeOfFrames-1, 0);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					final int value = (Integer) valueAnimator.getAnimatedValue();
					setPadding(leftp, dp(value) , rightp, bottomp);

					int frame = (Integer) valueAnimator.getAnimatedValue();

					drawableAnimationEnabled.selectDrawable(frame);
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
		}
	}


	/**
	 * Converts dp to pixels, rounding to the nearest: 1 dp at density 2.625 gives 3 px.
	 */
	private int dp(float value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	@Override
	public void setEnabled(boolean enabled) {

		// Acts only on a real change, so repeated calls do not rebuild the background.
		if(_enabled!=enabled) {
			_enabled = enabled;

			if(buttonType==PublicHeaderDef.ButtonType.SEND){
				// Only SEND buttons rebuild, which reapplies the 1.0 or 0.5 alpha; the id 0 is
				// never decoded here because icon drawing is limited to FILTER and SEX.
				updateButtonToImgResId(0);
			}

			super.setEnabled(enabled);
		}

	}

	/**
	 * Called when an animation ends, or right away when animateButtonToState has nothing to do.
	 */
	public interface animationCallback{
		void animationEnd();
	}
}

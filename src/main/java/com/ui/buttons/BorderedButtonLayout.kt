/*
 * A custom FrameLayout that inflates a themed button layout holding a text label, an optional icon
 * and a progress bar, drawn over a rounded GradientDrawable border and a ripple background. The
 * constructor reads BorderButton styled attributes into fields and drawables, then calls
 * refreshLayout. updateLayout turns those fields and the public inProgress flag into child
 * visibility, icon placement through a ConstraintSet, text margins and overall alpha.
 * refreshLayout runs it and also posts a BorderedButtonLayoutAction, and setEnabled and
 * setIconVisible call refreshLayout themselves.
 */
package com.ui.buttons

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.OneShotPreDrawListener

import com.chat.ruletka.R
import com.utils.DrawableUtils

import listeners.BorderedButtonLayoutAction
import listeners.BorderedButtonTouchListener

class BorderedButtonLayout(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {
  private lateinit var mainView: View
  private lateinit var constraintLayout: ConstraintLayout
  private lateinit var constraintLayoutPosition: ConstraintLayout
  private lateinit var textView: TextView
  private lateinit var imageView: ImageView
  private lateinit var progressBar: ProgressBar
  private lateinit var shape: GradientDrawable
  private lateinit var buttonBackgroundDrawable: Drawable
  private var iconVisible: Boolean = false
  private var iconOnEnd: Boolean = false
  /**
   * Gap between icon and text in dp, from the iconMargin attribute with a default of 8.
   */
  private var iconMargin: Int = 0
  private var borderColor: Int = 0
  private var relayoutOnPreDraw: Boolean = false
  /**
   * Plain public field: changing it does nothing until updateLayout or refreshLayout runs.
   */
  @JvmField var inProgress: Boolean = false

  private fun setFontSize(sp: Float) {
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
  }

  fun updateLayout() {
    // The text's existing params object is changed in place below, so margins set on an earlier
    // call stay until overwritten.
    val textView_params = (textView.layoutParams as ConstraintLayout.LayoutParams)
    if (inProgress) {
      textView.visibility = View.GONE
      progressBar.visibility = View.VISIBLE
      imageView.visibility = View.GONE
    } else {
      textView.visibility = View.VISIBLE
      progressBar.visibility = View.GONE
      // The icon is hidden while in progress, whatever iconVisible says.
      imageView.visibility = if (iconVisible) View.VISIBLE else View.GONE
    }

    if (imageView.visibility == View.VISIBLE) {
      // add margin
      val imageView_params = (imageView.layoutParams as ConstraintLayout.LayoutParams)
      val metrics = resources.displayMetrics
      // Converts dp to pixels, e.g. iconMargin 8 at density 2 gives 16 px; with an icon width of
      // 48 px, marginImagePx is 64.
      val marginPx = TypedValue
          .applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconMargin.toFloat(), metrics)
          .toInt()
      val marginImagePx = marginPx + imageView_params.width

      // reposition the icon
      val constraintSet = ConstraintSet()
      // Clones the current constraints and clears both horizontal ends so the icon keeps only the
      // single link to the text made below.
      constraintSet.clone(constraintLayoutPosition)
      constraintSet.clear(R.id.imageViewButton, ConstraintSet.START)
      constraintSet.clear(R.id.imageViewButton, ConstraintSet.END)
      if (iconOnEnd) {
        // left of text
        constraintSet.connect(R.id.imageViewButton, ConstraintSet.END,
            R.id.buttonTextView, ConstraintSet.START, marginPx)
      } else {
        // right of text
        constraintSet.connect(R.id.imageViewButton, ConstraintSet.START,
            R.id.buttonTextView, ConstraintSet.END, marginPx)
      }

      constraintSet.applyTo(constraintLayoutPosition)

      // add margin to center the text
      if (iconOnEnd) {
        textView_params.leftMargin = marginImagePx
      } else {
        textView_params.rightMargin = marginImagePx
      }
    } else {
      // Without an icon both margins are cleared so an offset left from an earlier icon state does
      // not shift the text.
      textView_params.leftMargin = 0
      textView_params.rightMargin = 0
    }

    // Registers a new one-shot listener on each call; it fires once before the next draw and then
    // removes itself.
    if (relayoutOnPreDraw) {
      OneShotPreDrawListener.add(
          this, BorderedButtonLayoutAction(this, 1))
    }

    // A disabled button is drawn at half opacity as a whole.
    this.alpha = if (isEnabled) 1F else 0.5F
  }

  fun refreshLayout() {
    this.updateLayout()
    // Runs updateLayout now, then queues an action with argument 0 to run after the current
    // message.
    this.post(
        BorderedButtonLayoutAction(this, 0))
  }

  fun getTextView(): TextView {
    return textView
  }

  fun setTextView(textView: TextView) {
    this.textView = textView
  }

  fun setBackgroundFrameColor(color: Int) {
    shape.setColor(color)
  }

  fun setBorderFrameColor(color: Int) {
    // The fullAlpha color gets a zero-width stroke, so no border is drawn; other colors use the
    // border_width dimension.
    if (color == resources.getColor(R.color.fullAlpha)) {
      shape.setStroke(0, color)
    } else {
      shape.setStroke(resources.getDimension(R.dimen.border_width).toInt(), color)
    }
  }

  override fun setClickable(clickable: Boolean) {
    super.setClickable(clickable)
    // The background alpha is 127 in both cases; only text and icon change with clickable.
    buttonBackgroundDrawable.alpha = 127
    textView.alpha = if (clickable) 1f else 0.5f
    imageView.alpha = if (!clickable) 0.5f else 1f
  }

  fun setDrawable(id: Int) {
    imageView.setImageResource(id)
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    refreshLayout()
  }

  fun setIconVisible(visible: Boolean) {
    val visibility = if (visible) View.VISIBLE else View.GONE
    // The flag must be set before refreshLayout, because updateLayout recomputes icon visibility
    // from it.
    iconVisible = visible
    imageView.visibility = visibility
    refreshLayout()
  }

  fun setText(text: CharSequence?) {
    textView.text = text
  }

  fun setDrawable(name: String?) {
    val id = context.resources
        .getIdentifier(name, "drawable", context.packageName)
    imageView.setImageResource(id)
  }

  init {
    // Inflating through the AppTheme wrapper makes the layout resolve theme attributes from that
    // style.
    val themeContext = ContextThemeWrapper(context, R.style.AppTheme)
    val lView = View.inflate(themeContext, R.layout.button_layout, null)
    addView(lView)
    mainView = lView
    textView = mainView.findViewById(R.id.buttonTextView)
    imageView = mainView.findViewById(R.id.imageViewButton)
    progressBar = mainView.findViewById(R.id.progressBar)
    constraintLayoutPosition = mainView.findViewById(R.id.constraintLayout)

    constraintLayout = mainView.findViewById(R.id.mainLayout)
    val buttonRippleDrawable = DrawableUtils.getAdaptiveRippleDrawable(
        resources.getColor(R.color.solidRippleColor),
        resources.getColor(R.color.solidRippleColor),
        resources.getDimension(R.dimen.roundCorners_ava).toInt())
    constraintLayout.background = buttonRippleDrawable

    val radius = resources.getDimension(R.dimen.roundCorners_ava).toInt()
    val frameLayout: FrameLayout = mainView.findViewById(R.id.buttonShapeLayout)
    shape = GradientDrawable()
    shape.shape = GradientDrawable.RECTANGLE
    // Eight values are the x and y radii of the four corners, all equal here.
    shape.cornerRadii = floatArrayOf(
        radius.toFloat(), radius.toFloat(),
        radius.toFloat(), radius.toFloat(),
        radius.toFloat(), radius.toFloat(),
        radius.toFloat(), radius.toFloat()
    )
    // borderColor is still 0 at this point; setBorderFrameColor replaces the stroke once the
    // attribute is read.
    shape.setStroke(resources.getDimension(R.dimen.border_width).toInt(), borderColor)
    frameLayout.setBackground(shape)
    // This is the same shape object, so the 127 alpha also dims the fill and border it draws.
    buttonBackgroundDrawable = frameLayout.background
    buttonBackgroundDrawable.alpha = 127
    setOnTouchListener(
        BorderedButtonTouchListener(this))

    val typedArray = getContext().obtainStyledAttributes(
        attrs, R.styleable.BorderButton, 0, 0
    )
    setText(typedArray.getString(R.styleable.BorderButton_android_text))
    // This call already runs refreshLayout, before iconOnEnd, iconMargin and relayoutOnPreDraw are
    // read, so that pass uses their defaults; the final refreshLayout applies the real values.
    setIconVisible(typedArray.getBoolean(R.styleable.BorderButton_iconVisible, true))
    // Read as a plain int and applied as sp.
    val fontSize = typedArray.getInt(R.styleable.BorderButton_android_textSize, 12)
    setFontSize(fontSize.toFloat())
    val allCaps =
        typedArray.getBoolean(R.styleable.BorderButton_android_textAllCaps, DEFAULT_VALUE == 1)
    textView.setAllCaps(allCaps)
    iconOnEnd = typedArray.getBoolean(R.styleable.BorderButton_iconOnEnd, false)
    // A default of -1 is the ARGB value of opaque white.
    textView.setTextColor(
        typedArray.getColor(R.styleable.BorderButton_android_textColor, -1)
    )
    iconMargin = typedArray.getInt(
        R.styleable.BorderButton_iconMargin, 8
    )
    borderColor = typedArray.getColor(
        R.styleable.BorderButton_borderColor, -1
    )
    val backgroundColor = typedArray.getColor(
        R.styleable.BorderButton_buttonColor, getContext().resources
        .getColor(R.color.fullAlpha)
    )
    relayoutOnPreDraw = typedArray.getBoolean(
        R.styleable.BorderButton_relayoutOnPreDraw, DEFAULT_VALUE == 1
    )
    setBorderFrameColor(borderColor)
    setBackgroundFrameColor(backgroundColor)
    // Attributes are all read by now; the TypedArray must not be used after recycling.
    typedArray.recycle()
    refreshLayout()
  }

  companion object {
    /**
     * Compared with 1, this makes the allCaps and relayoutOnPreDraw defaults false.
     */
    private const val DEFAULT_VALUE = 0
  }
}

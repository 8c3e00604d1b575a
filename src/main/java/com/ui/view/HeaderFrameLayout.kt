/*
 * A header bar view. A custom background drawable paints a solid HeaderStyle.backgroundColor body
 * with a fading shadow strip below it, and init adds a white back button, a title and a
 * transparent hit area on top. Every one of these touch targets calls notifyListener, which passes
 * the tap to the optional ActionListener. init must run first because it creates the lateinit
 * views and layout params. updateLayoutParams then places the button and title and widens the hit
 * area, using the measurements init took.
 */
package com.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.chat.ruletka.R
import com.utils.PixelUtils
import fonts.FontLoader
import style.HeaderStyle
import java.util.Locale

class HeaderFrameLayout : FrameLayout {
    /**
     * Height in pixels of the shadow strip, set to 3dp in init.
     */
    internal var shadowHeight = 0
    lateinit var title: TextView
    var titleText: String = ""
    internal lateinit var backButton: ImageButton
    internal lateinit var paramsBackHit: FrameLayout.LayoutParams
    lateinit var titleLayoutParam: FrameLayout.LayoutParams
    internal lateinit var backButtonLayoutParam: FrameLayout.LayoutParams
    var listener: ActionListener? = null

    interface ActionListener {
        fun onAction()
    }

    constructor(context: Context, titleText: String, listener: ActionListener?) : super(context) {
        this.listener = listener
        try {
            // Upper-cases the first character, so "settings" becomes "Settings". An empty string
            // makes substring throw, which is caught and leaves titleText as "".
            this.titleText = (titleText.substring(0, 1).toUpperCase(Locale.getDefault()) + titleText.substring(1))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        init(context)

    }

    /**
     * On the inflation path no title text is passed, so the title starts empty.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    fun init(context: Context) {

        shadowHeight = toPixels(3f)

        val font = FontLoader.load("fonts/Roboto-Medium.ttf", getContext())

        // Solid header body with a fading shadow strip along its bottom edge
        background = object : Drawable() {
            override fun draw(canvas: Canvas) {
                val clip = canvas.clipBounds

                // The body stops shadowHeight pixels above the bottom, leaving that strip for the
                // shadow.
                val rect = Rect(0, 0, clip.right, clip.bottom - shadowHeight)
                val paint = Paint()
                paint.isAntiAlias = true
                paint.style = Paint.Style.FILL
                paint.color = HeaderStyle.backgroundColor
                canvas.drawRect(rect, paint)

                // The vertical gradient fades from shadowColor at headerHeight - shadowHeight to
                // transparent at headerHeight. CLAMP keeps any rows below headerHeight
                // transparent.
                paint.shader = LinearGradient(0f, (HeaderStyle.headerHeight - shadowHeight).toFloat(), 0f,
                        HeaderStyle.headerHeight.toFloat(), HeaderStyle.shadowColor, 0x00000000, Shader.TileMode.CLAMP)
                canvas.drawRect(RectF(0f, (HeaderStyle.headerHeight - shadowHeight).toFloat(), clip.right.toFloat(),
                        clip.bottom.toFloat()), paint)
            }

            // Alpha and colour filters are ignored, so the drawing never changes with them.
            override fun setAlpha(alpha: Int) {

            }

            override fun setColorFilter(cf: ColorFilter?) {

            }

            override fun getOpacity(): Int {
                return PixelFormat.UNKNOWN
            }
        }

        backButton = ImageButton(context)
        backButtonLayoutParam = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        backButton.setPadding(toPixels(0f), toPixels(16f), toPixels(0f), toPixels(19f))
        backButton.setImageResource(R.drawable.back_button_vector)
        backButton.scaleType = ImageView.ScaleType.CENTER
        backButton.alpha = 1f
        backButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        backButton.setBackgroundColor(Color.TRANSPARENT)
        backButton.setOnClickListener { notifyListener() }
        addView(backButton, backButtonLayoutParam)

        title = TextView(context)
        titleLayoutParam = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        title.setTextColor(Color.WHITE)
        title.alpha = 1f
        title.text = titleText
        title.typeface = font
        // measure(0, 0) is UNSPECIFIED, so measuredWidth and measuredHeight give the text's
        // natural size in its font, which updateLayoutParams needs.
        title.measure(0, 0)
        addView(title, titleLayoutParam)

        title.setOnClickListener { notifyListener() }

        // Invisible touch area covering the back button and the title
        backButton.measure(0, 0)
        paramsBackHit = FrameLayout.LayoutParams(backButton.measuredWidth + title.measuredWidth,
                HeaderStyle.headerHeight)
        val backHitView = FrameLayout(context)
        paramsBackHit.leftMargin = 0
        paramsBackHit.topMargin = 0
        addView(backHitView, paramsBackHit)

        backHitView.setOnClickListener { notifyListener() }
    }

    /**
     * Edits only the layout param objects attached in init. The title sizes come from init's
     * measure call, so changing the title text later keeps the old sizes.
     */
    fun updateLayoutParams() {
        backButtonLayoutParam.leftMargin = toPixels(13f)
        backButton.measure(0, 0)

        // The title starts 15dp past the button's right edge, which sits 13dp from the left.
        titleLayoutParam.leftMargin = backButtonLayoutParam.leftMargin + backButton.measuredWidth + toPixels(15f)
        // Centers the title in headerHeight and then lifts it 2dp. For example, headerHeight 112
        // and a title height of 40 give 56 - 20 = 36, minus toPixels(2f).
        titleLayoutParam.topMargin = HeaderStyle.headerHeight / 2 - title.measuredHeight / 2 - toPixels(2f)

        // The hit area runs from the left edge to the title's right edge, so it covers the margin,
        // the button and the gap.
        paramsBackHit.width = titleLayoutParam.leftMargin + title.measuredWidth
    }

    /**
     * With a null listener, taps do nothing.
     */
    fun notifyListener() {
        if (listener != null) {
            listener!!.onAction()
        }
    }

    fun toPixels(dp: Float): Int {
        return PixelUtils.px(dp, context)
    }

    companion object {
        const val DEFAULT_STATE = 0
    }

}

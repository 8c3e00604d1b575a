/*
 * Extends ViewPager2 with stiffer swiping and with animated page changes of a chosen duration.
 * reduceDragSensitivity reaches the inner RecyclerView through reflection and rescales its fling
 * and touch-slop thresholds. setCurrentItem drives a fake drag with a ValueAnimator, and
 * handleAnimationUpdate turns each animated pixel offset into the step passed to fakeDragBy.
 */
@file:JvmName("ViewPager2Kt")
package com.utils.extensions

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref

/**
 * Для уменьшения чувствительности скроллинга ViewPager2
 */
@SuppressLint("PrivateApi")
fun ViewPager2.reduceDragSensitivity() {
    try {
        // Fields are found by name through reflection; if any lookup or cast fails, the catch ends
        // the method silently and keeps the changes already made.
        val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        recyclerViewField.isAccessible = true
        val recyclerView = recyclerViewField.get(this) as RecyclerView

        val minFlingVelocityField = RecyclerView::class.java.getDeclaredField("mMinFlingVelocity")
        minFlingVelocityField.isAccessible = true
        val minFlingVelocity = minFlingVelocityField.get(recyclerView) as Int
        // The minimum fling velocity becomes four times higher, the maximum a thirtieth, and the
        // touch slop three times larger; a slop of 8 px becomes 24 px, so a drag must travel
        // further before it starts.
        minFlingVelocityField.set(recyclerView, minFlingVelocity * 4)
        val maxFlingVelocityField = RecyclerView::class.java.getDeclaredField("mMaxFlingVelocity")
        maxFlingVelocityField.isAccessible = true
        val maxFlingVelocity = maxFlingVelocityField.get(recyclerView) as Int
        maxFlingVelocityField.set(recyclerView, maxFlingVelocity / 30)
        val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        touchSlopField.isAccessible = true
        val touchSlop = touchSlopField.get(recyclerView) as Int
        touchSlopField.set(recyclerView, touchSlop * 3)

    } catch (e: Exception) {
    }
}


private inline fun handleAnimationUpdate(previousValue: Ref.IntRef, pager: ViewPager2, valueAnimator: ValueAnimator) {
    try {
        val currentValue = valueAnimator.animatedValue as Int
        // The animator gives cumulative offsets, so each step is the difference from the previous
        // frame; values 0, 120 and 300 give steps 120 and 180. The step is negated because a
        // negative fake-drag offset moves toward later pages.
        val currentPxToDrag = (currentValue - previousValue.element).toFloat()
        pager.fakeDragBy(-currentPxToDrag)
        previousValue.element = currentValue
    } catch (e: Exception) {
    }
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun ViewPager2.setCurrentItem(
    item: Int,
    duration: Long,
    interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
    pagePxWidth: Int = width // Default value taken from getWidth() from ViewPager2 view
) {
    // The distance is whole page widths between the target and the current item; going from item 1
    // to 3 with a width of 1080 gives 2160, and moving backward gives a negative value.
    val pxToDrag: Int = pagePxWidth * (item - currentItem)
    val animator = ValueAnimator.ofInt(0, pxToDrag)
    // Holds the last offset across update callbacks and starts at 0 to match the animator's start
    // value.
    val localPreviousValueRef = Ref.IntRef()
    animator.addUpdateListener { handleAnimationUpdate(localPreviousValueRef, this, it) }
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}
        // beginFakeDrag at start and endFakeDrag at end bracket the updates, so fakeDragBy is only
        // called while a fake drag is active and the pager settles on a page afterwards.
        override fun onAnimationEnd(animation: Animator) { endFakeDrag() }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) { beginFakeDrag() }
    })
    animator.interpolator = interpolator
    animator.duration = duration
    animator.start()
}

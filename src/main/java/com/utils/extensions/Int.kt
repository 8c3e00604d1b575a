package com.utils.extensions

import android.content.res.Resources

/**
 * dp to px and px to dp with the screen's density.
 */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

val Int.toDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

package com.utils.extensions

import java.util.Calendar

/**
 * Offset of this calendar's time zone from UTC in minutes, daylight saving included.
 */
fun Calendar.getTimeZoneOffset(): Int = (get(Calendar.ZONE_OFFSET) + get(Calendar.DST_OFFSET)) / 60000

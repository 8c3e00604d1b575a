/*
 * Date helpers built on the device's default Calendar and time zone: year arithmetic as in an age,
 * a year/month/day snapshot, and labels that show a timestamp as a localized today or yesterday
 * string, a dd.MM.yyyy date or an HH:mm time. Calendar instances come from calendarFrom or
 * Calendar.getInstance and are never kept, so each call starts from a fresh one.
 */
package com.utils

import android.content.Context
import com.chat.ruletka.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    fun dateYearsAgo(years: Int): DateModel {
        val calendar = calendarFrom(Date())
        calendar.add(Calendar.YEAR, -years)
        // Calendar months are zero-based, so one is added and DateModel.month runs from 1 to 12; a
        // date in March gives month 3, not 2.
        return DateModel(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
    }

    fun yearsCountBetween(earlierDate: Date, laterDate: Date): Int {
        var earlier = calendarFrom(earlierDate)
        var later = calendarFrom(laterDate)
        var diff = later[Calendar.YEAR] - earlier[Calendar.YEAR]
        // The plain year difference drops by one when the later date has not yet reached the
        // earlier date's month and day, so only full years count; earlier month 5 day 10 and later
        // month 5 day 9, twenty years on, give 19. Time of day is ignored.
        if (earlier[Calendar.MONTH] > later[Calendar.MONTH] || earlier[Calendar.MONTH] == later[Calendar.MONTH] && earlier[Calendar.DAY_OF_MONTH] > later[Calendar.DAY_OF_MONTH]) {
            diff--
        }
        return diff
    }

    fun calendarFrom(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }

    /**
     * The cutoff is today's midnight. Returns true only when the timestamp is before that cutoff.
     */
    fun detectIfToday(timeStamp: Long): Boolean {
        val calendar = Calendar.getInstance()
        // Zeroing hour, minute, second and millisecond moves the current instant back to the start
        // of the current day in the default time zone.
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return if (calendar.time.after(Date(timeStamp))) {
            true
        } else {
            false
        }
    }

    fun localizedStringDateFromInt(timeStamp: Long, context: Context): String {
        val calendarToday = Calendar.getInstance()
        calendarToday[Calendar.HOUR_OF_DAY] = 0
        calendarToday[Calendar.MINUTE] = 0
        calendarToday[Calendar.SECOND] = 0
        calendarToday[Calendar.MILLISECOND] = 0
        val todayDate: Date = calendarToday.time
        // Stepping back one day from today's midnight gives yesterday's midnight; the comparisons
        // below are strict, so a timestamp exactly at a midnight falls into the older bucket.
        calendarToday.add(Calendar.DAY_OF_YEAR, -1)
        val yesterdayDate: Date = calendarToday.time

        val dateToCompare = Date(timeStamp)

        // Later than today's midnight gives the today string; otherwise later than yesterday's
        // midnight gives the yesterday string; anything older falls through to the numeric date.
        if (todayDate.before(dateToCompare)) {
            return context.getString(R.string.sieghodnia)
        }

        return if (yesterdayDate.before(dateToCompare)) {
            context.getString(R.string.vchiera)
        } else {
            // The pattern fixes day, month, year order whatever the locale, and a new formatter is
            // built on each call.
            val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            sdf.format(dateToCompare)
        }
    }

    fun stringDateFromInt(timeStamp: Long): String {
        val netDate = Date(timeStamp)
        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        return dateFormat.format(netDate)
    }

    fun stringLabelTimeDateFromInt(timeStamp: Long): String {
        val netDate = Date(timeStamp)
        val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        return dateFormat.format(netDate)
    }

    data class DateModel(val year: Int, val month: Int, val day: Int)
}

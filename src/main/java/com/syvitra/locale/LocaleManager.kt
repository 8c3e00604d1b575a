package com.syvitra.locale

import android.content.Context
import com.syvitra.SharedPreferencesManager
import java.util.Locale

/**
 * Applies the saved UI language, and keeps the reminder texts (string resource names) and the
 * long-absence reminder step.
 */
class LocaleManager private constructor() {

    val keysForPushWhenNotLoginedTitles = arrayOf(
        "push_not_logined_title_1", "push_not_logined_title_2", "push_not_logined_title_3", "push_not_logined_title_4"
    )
    val keysForPushWhenNotLoginedSubtitles = arrayOf(
        "push_not_logined_text_1", "push_not_logined_text_2", "push_not_logined_text_3", "push_not_logined_text_4"
    )
    val keysForPushWhenNotToLongEnteredTitles = arrayOf(
        "push_long_absence_title_1", "push_long_absence_title_2", "push_long_absence_title_3", "push_long_absence_title_4"
    )
    val keysForPushWhenNotToLongEnteredSubtitles = arrayOf(
        "push_long_absence_text_1", "push_long_absence_text_2", "push_long_absence_text_3", "push_long_absence_text_4"
    )

    /**
     * The saved translateFrom is the UI language; with none saved the device language stays.
     */
    fun updateLocaleFromSharedPref(context: Context) {
        val code = SharedPreferencesManager(context).fetchTranslateFrom("")
        if (code.isEmpty()) return
        val locale = Locale(code)
        Locale.setDefault(locale)
        val resources = context.resources
        val config = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    fun getNotifiactionPeriod(context: Context): Int {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(PERIOD_KEY, 0)
    }

    fun setNotifiactionPeriod(context: Context, period: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(PERIOD_KEY, period).apply()
    }

    companion object {
        private const val PREFS = "omeTv"
        private const val PERIOD_KEY = "notificationPeriod"
        private val instance = LocaleManager()

        @JvmStatic
        fun shared(): LocaleManager = instance
    }
}

/*
 * A base activity for the app's screens. On creation and on every configuration change it runs
 * LocaleManager's updateLocaleFromSharedPref, and configuration changes also run
 * DeviceInfoUtil.updateSreenParametres. Each finish plays the slide_from_right transition.
 */
package com.chat.ruletka

import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.syvitra.locale.LocaleManager
import com.utils.DeviceInfoUtil

open class BaseActivity : AppCompatActivity() {

    /**
     * This runs only when the activity handles a configuration change itself instead of being
     * recreated, so onCreate's locale call does not run here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DeviceInfoUtil.updateSreenParametres(this)
        LocaleManager.shared().updateLocaleFromSharedPref(this)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_right_in, R.anim.slide_from_right_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleManager.shared().updateLocaleFromSharedPref(this)
    }

    /**
     * While busy the screen takes no touches.
     */
    fun setBusy(busy: Boolean) {
        if (busy) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Each call builds a new wrapper that pairs this activity with R.style.AppTheme.
     */
    fun getContextWrapper(): ContextThemeWrapper {
        return ContextThemeWrapper(this, R.style.AppTheme)
    }

}

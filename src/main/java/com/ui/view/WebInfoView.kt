/*
 * Hosts a WebView with a header and a progress spinner from an inflated layout, enables
 * JavaScript, and gives a WebInfoViewClient this view and a header height. The height is the
 * theme's actionBarSize passed through toDp plus 20, or 44 if resolving it throws. setHeaderText
 * writes to the header's text view.
 */
package com.ui.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import com.chat.ruletka.R
import com.utils.extensions.toDp
import callbacks.WebInfoViewClient

class WebInfoView(context: Context, attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet) {
    private var mainView: View
    var webView: WebView
    var headerView: HeaderView
    var spinner: ProgressBar

    init {
        mainView = View.inflate(ContextThemeWrapper(context, R.style.SplashTheme), R.layout.web_info_layout_fragment, null)
        addView(mainView)

        webView = mainView.findViewById(R.id.webView)
        // A transparent background lets the layout behind show through wherever the page draws
        // nothing.
        webView.setBackgroundColor(Color.TRANSPARENT)
        headerView = mainView.findViewById(R.id.headerView)

        spinner = mainView.findViewById(R.id.spinnerKit)

        val tabletConstraintLayout = mainView.findViewById<ConstraintLayout>(R.id.tabletConstraintLayout)
        val webCardView = mainView.findViewById<FrameLayout>(R.id.webCardView)

        webView.settings.javaScriptEnabled = true
        val emptyHeaderHeight = 44 // dp, used when the action bar size can't be resolved
        var headerHeight = emptyHeaderHeight
        try {
            val typedValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)
            // If actionBarSize does not resolve to a resource, resourceId stays 0 and
            // getDimensionPixelSize throws Resources.NotFoundException, so headerHeight keeps 44.
            headerHeight = (resources.getDimensionPixelSize(typedValue.resourceId).toDp + 20)
        } catch (ignored: Exception) {
        }

        // The client is set in init, so it is already in place before any page is loaded.
        webView.webViewClient = WebInfoViewClient(this, headerHeight)
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        // Only defers to the superclass; nothing in this view is refreshed on a configuration
        // change.
        super.onConfigurationChanged(configuration)
    }

    fun setHeaderText(text: String){
        headerView.headerTextView.text = text
    }
}

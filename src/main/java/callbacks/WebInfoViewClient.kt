package callbacks

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ui.view.WebInfoView

/**
 * Client of the web-page view: a loaded page gets a top padding of the header's height (in dp,
 * which is CSS px in a WebView) so the floating header does not cover it, and the spinner hides.
 */
class WebInfoViewClient(private val webInfoView: WebInfoView, private val headerHeight: Int) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        view.evaluateJavascript("document.body.style.paddingTop='${headerHeight}px'", null)
        webInfoView.spinner.visibility = View.INVISIBLE
    }
}

package base;

import android.view.View;

import com.chat.ruletka.R;
import com.chat.ruletka.WebInfoActivity;

import callbacks.ResponseCallback;
import kotlin.Unit;

/**
 * Answer of a WebInfoActivity download; the id picks what it does (0: the page). A page is kept
 * in htmlContent and shown; a failure shows the error text. Either way the spinner hides.
 */
public final class ActivityDownloadCallback implements ResponseCallback {
    private final WebInfoActivity activity;
    private final int id;

    public ActivityDownloadCallback(WebInfoActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public Unit invoke(String body, Exception error, Boolean fromCache) {
        switch (id) {
            case 0:
                String html;
                if (body != null) {
                    activity.htmlContent = body;
                    html = body;
                } else {
                    html = "<p>" + activity.getString(R.string.web_page_error) + "</p>";
                }
                activity.webContentView.getWebView().loadDataWithBaseURL(null, html, "text/html", "UTF-8", "");
                activity.webContentView.getSpinner().setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        return Unit.INSTANCE;
    }
}

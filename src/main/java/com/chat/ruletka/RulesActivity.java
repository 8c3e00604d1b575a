/*
 * Shows the chat rules as server-provided HTML in a WebView under a header bar, with every view
 * built in code inside one FrameLayout. onCreate measures the screen, builds the views, starts one
 * rules request and lays everything out. When the response arrives it fills htmlTextTmp, hides the
 * spinner and calls updateView, which wraps the fragment in a styled page and reloads it. Screen
 * size and page text live in fields that updateView reads, and a configuration change reruns
 * locale, measurement and layout without fetching again.
 */
package com.chat.ruletka;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.chat.ruletka.layouts.HeaderFrameLayout;
import com.lanritia.VideoChatInteractor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RulesActivity extends AppCompatActivity {
    /**
     * Display size in pixels, written by resetVisualConfig and read by every layout step, so it
     * must be set before any view is sized.
     */
    private int width, height;
    /**
     * The complete page that updateView last built, with the style block wrapped around
     * htmlTextTmp.
     */
    private String htmlText = "";
    /**
     * The body fragment from the server after {APP_NAME} substitution. It stays empty until a
     * successful response, so earlier layouts show a blank page.
     */
    private String htmlTextTmp = "";
    private FrameLayout linLayout;
    private HeaderFrameLayout headerLayout;
    private FrameLayout.LayoutParams linLayoutParamBackground;
    private FrameLayout.LayoutParams headerLayoutParam;

    private FrameLayout.LayoutParams htmlTextParam;
    private WebView htmlTextView;
    private Typeface robotoMedium;
    private Activity act;
    private ProgressBar spinner;
    private FrameLayout.LayoutParams progressLayoutParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the response listener can reach the application when it resolves the app name.
        act = this;

        // The order matters: width and height must exist before createBackground sizes the root,
        // the root must exist before createUI adds to it, and the header goes in last so the
        // FrameLayout draws it above the WebView and spinner.
        resetVisualConfig();
        createBackground();
        loadRulesText();
        createUI();
        createHeader();
        loadRules();
        // Runs before the request completes, so the first layout loads the style wrapper around an
        // empty body.
        updateView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The locale is applied before the header is relaid, so its retranslated title is measured
        // with the new text.
        updateLocale();
        resetVisualConfig();
        // Rebuilds the page from the htmlTextTmp already held, so rotation keeps the fetched rules
        // without a new request.
        updateView();
    }

    private void updateLang() {
        // The null check guards against a call made before createHeader has run.
        if (headerLayout != null) {
            headerLayout.title.setText(getString(R.string.chat_rules));
        }

    }

    /**
     * Sets the process-wide default locale and the base context's resources from the interactor's
     * translateFrom, so later getString calls use that language.
     */
    private void updateLocale() {
        Locale locale = new Locale(VideoChatInteractor.Companion.shared().translationStateModel.getTranslateFrom());
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // update localizations
        updateLang();

    }

    private void logDebug(String msg) {
        Log.d("logapp1", msg);
    }

    /**
     * A labelRes of 0 means the label was given as literal text, so nonLocalizedLabel is used;
     * otherwise the string resource is resolved in the current locale.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Fetches the rules once per onCreate, using a fresh request queue that stops once the request
     * has ended. The response must be JSON with a "text" field holding HTML. If "text" is missing,
     * or the request fails, the error is only logged and the spinner keeps showing over an empty
     * page.
     */
    private void loadRules() {
        Locale defaultLocale;
        // From Android N the configuration holds a locale list, and its first entry is the primary
        // language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defaultLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            defaultLocale = getResources().getConfiguration().locale;
        }
        RequestQueue queue = Volley.newRequestQueue(RulesActivity.this);
        // Only the language code is sent, for example "de" gives ?language=de, so the region part
        // of the locale is dropped.
        String url = PublicHeaderDef.API_CHAT_RULES + "?language=" + defaultLocale.getLanguage();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            htmlTextTmp = jsonRootObject.getString("text");
                            String base = getApplicationName(act.getApplication().getBaseContext());
                            // Swaps the {APP_NAME} placeholder for the app's label. replace
                            // substitutes every occurrence.
                            htmlTextTmp = htmlTextTmp.replace("{APP_NAME}", base);

                            // The spinner is hidden only here, after "text" was read, so a failure
                            // leaves it visible.
                            spinner.setVisibility(View.INVISIBLE);
                            updateView();

                            logDebug("loadRules ok = " + htmlText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Stops the per-call queue on both success and JSON failure, as the error
                        // listener does too.
                        queue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logDebug(error.toString());
                queue.stop();
            }
        });

        queue.add(stringRequest);
    }


    /**
     * lg is 24 dp on tablets and 15 dp otherwise. It gives the right inset and the left margin for
     * phones in portrait.
     */
    private void updateView() {
        int sm = 0;
        int md = 0;
        int lg = 0;
        sm = px(8);
        md = px(12);
        lg = px(24);
        if (!MainActivity.isTablet) {
            sm = px(5);
            md = px(10);
            lg = px(15);
        }
        int tabletTxtSize = 11;


        // The font size is 14pt on tablets, 9pt on phones in landscape and 11pt on phones in
        // portrait.
        if (MainActivity.isTablet)
            tabletTxtSize = 14;
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            tabletTxtSize = 9;
        else
            tabletTxtSize = 11;


        htmlText = "" +
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +

                "<style type=\"text/css\">\n" +
                "@font-face {\n" +
                "    font-family: MyFont;\n" +
                "    src: url(\"file:///android_asset/fonts/Roboto-Medium.ttf\")\n" +
                "}\n" +

                "body {\n" +
                "    paddding-left:0;\n" +
                "    margin:0;\n" +
                "    font-family: MyFont;\n" +
                "    font-size: " + tabletTxtSize + "pt;\n" +
                "    text-align: left;\n" +

                "}\n" +
                "ol {\n" +
                "padding-left: 18px;" +
                "padding-right: 10px;" +
                "margin-right: 0;" +
                "    paddding-right:10px;\n" +
               "}\n" +

                "ol ol{\n" +
                "padding-left: 30px;" +
                "padding-right: 10px;" +
                "margin-right: 0;" +
                "}\n" +
                "li {\n" +
                "padding-left: 0px" +
                "}\n" +
                "</style>\n" +

                "</head>\n" +
                "<body>\n" +
                htmlTextTmp +
                "</body>\n" +
                "</html>";

        String encodedHtml = null;
        try {
            // If the encoding is rejected, encodedHtml stays null and that null is what the
            // WebView is given below.
            encodedHtml = URLDecoder.decode(URLEncoder.encode(htmlText, "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        htmlTextView.getSettings().setDefaultTextEncodingName("utf-8");

        // No base URL is given, and the empty history URL means nothing useful is recorded for
        // back navigation.
        htmlTextView.loadDataWithBaseURL(null, encodedHtml, "text/html", "UTF-8", "");




        linLayoutParamBackground.width = width;
        linLayoutParamBackground.height = height;


        Log.d("logapp1", "onConfigurationChanged from CountryListActivity " + width);


        // The WebView starts 3 dp above the header's bottom edge and is 3 dp taller, so its bottom
        // matches the screen. With a height of 1920, a header of 134 and 3 dp = 8, the height is
        // 1794 and the top margin 126, and 126 + 1794 = 1920.
        htmlTextParam.height = height - PublicHeaderDef.HEADER_HEIGHT + px(3);
        htmlTextParam.topMargin = PublicHeaderDef.HEADER_HEIGHT - PublicHeaderDef.px(3, this);


        headerLayoutParam.width = width;
        headerLayoutParam.height = PublicHeaderDef.HEADER_HEIGHT;

        // Runs before titleLayoutParam.leftMargin is read below, so the text lines up with the
        // header's current title position.
        headerLayout.updateView();

        // text is aligned with the header title in landscape and on tablets
        int leftMargin = lg;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            leftMargin = headerLayout.titleLayoutParam.leftMargin;
        else if(MainActivity.isTablet)
            leftMargin = headerLayout.titleLayoutParam.leftMargin;
        htmlTextParam.leftMargin = leftMargin;
        // Leaves an lg inset on the right, plus 10 raw pixels. On a 1080-pixel phone at density
        // 2.625 in portrait, lg = 39, so 1080 − 39 − 39 + 10 = 1012.
        htmlTextParam.width = width - leftMargin - lg + 10;

        // The spinner is 44 dp square, and subtracting 22 dp centers it horizontally. Vertically
        // it is centered and then raised another 44 dp. A height of 1920 at density 2.625 gives
        // 960 − 116 − 58 = 786.
        progressLayoutParam.leftMargin = width/2 - PublicHeaderDef.px(22, this);
        progressLayoutParam.topMargin = height/2 - PublicHeaderDef.px(44, this) - PublicHeaderDef.px(22, this);
    }
    /**
     * Uses the same formula as PublicHeaderDef.px, rounding dp × density to the nearest pixel.
     */
    public int px(float dps) {
        return Math.round(dps * this.getResources().getDisplayMetrics().density);
    }

    private void createUI() {
        this.htmlTextView = new WebView(this);
        // Draws the text at 87% opacity over the white background.
        this.htmlTextView.setAlpha(0.87f);
        this.htmlTextView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        // These sizes are placeholders that updateView replaces on its first run.
        this.htmlTextParam = new FrameLayout.LayoutParams(width, height - PublicHeaderDef.HEADER_HEIGHT);
        this.linLayout.addView(this.htmlTextView, this.htmlTextParam);

        progressLayoutParam = new FrameLayout.LayoutParams(px(44), px(44));

        spinner = new ProgressBar(this);
        // If tinting throws, the exception is swallowed and the spinner keeps its default color.
        try {
            spinner.getIndeterminateDrawable().setColorFilter(PublicHeaderDef.TEXT_COLOR_SELF_USER, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {

        }
        spinner.setVisibility(View.VISIBLE);
        this.linLayout.addView(spinner,this.progressLayoutParam);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button is handled exactly like the system back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                backAction();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void backAction() {
        // The slide animation is set right after finish so it applies to this activity's exit.
        finish();
        overridePendingTransition(R.anim.slide_from_right_in, R.anim.slide_from_right_out);
    }

    @Override
    public void onBackPressed() {
        backAction();
    }


    private void resetVisualConfig() {
        // The typeface is reloaded from assets on every call, including each configuration change.
        robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        // The window goes fullscreen with the screen kept on, and the keyboard is kept hidden
        // because the page has no input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // This is rerun on configuration changes, so after a rotation width and height swap before
        // updateView relays the views.
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
    }

    private void createBackground() {
        // This is the single root container, and every other view is added to it as a FrameLayout
        // child.
        linLayout = new FrameLayout(this);
        linLayout.setBackgroundColor(Color.WHITE);
        linLayout.setFocusableInTouchMode(true);
        linLayoutParamBackground = new FrameLayout.LayoutParams(width, height);
        setContentView(linLayout, linLayoutParamBackground);
        linLayout.setFocusable(true);
    }

    private void createHeader() {
        // The header's back button leads to the same backAction as the hardware back key.
        headerLayout = new HeaderFrameLayout(this, getString(R.string.chat_rules), new HeaderFrameLayout.HeaderInterface() {
            @Override
            public void backButtonTapped() {
                backAction();
            }
        });
        headerLayoutParam = new FrameLayout.LayoutParams(width, PublicHeaderDef.HEADER_HEIGHT);
        linLayout.addView(headerLayout, headerLayoutParam);
    }



    private void loadRulesText() {
    }
}

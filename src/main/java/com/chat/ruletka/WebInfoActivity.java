/*
 * Shows a remote HTML info page inside a WebInfoView. onCreate reads a WebInfoModel from the
 * "webInfo" intent extra, shows its header title and forces the app language from the translation
 * state. It then builds a page URL from the remote-config pages base URL, the requested page, a
 * pages version and the lowercased language, and hands it to WebInfoManager with an
 * ActivityDownloadCallback. Whenever htmlContent is non-null, it is re-rendered after
 * configuration changes. The back key walks the web view history before closing the screen.
 */
package com.chat.ruletka;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;


import config.ColorPalette;

import base.ActivityClickListener;
import base.ActivityDownloadCallback;

import kotlin.jvm.internal.Intrinsics;
import com.lanritia.VideoChatInteractor;
import com.model.uimodels.webInfoModel.WebInfoModel;
import com.telbelia.socialNetwork.WebInfoManager;
import com.services.FirebaseRemoteConfigService;
import com.ui.view.WebInfoView;

import java.util.Arrays;
import java.util.Locale;

public final class WebInfoActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    public WebInfoView webContentView;
    /**
     * Stays null unless assigned; while it is null, a configuration change does not reload
     * anything.
     */
    public String htmlContent;
    /**
     * Default model, kept when the intent extra is missing or is not a WebInfoModel.
     */
    public WebInfoModel webInfo = new WebInfoModel();

    /**
     * Makes the translateFrom language code both the JVM default locale and the base context's
     * resource locale, so "de" yields Locale("de"); onCreate later reads this language back to
     * name the page file.
     */
    public final void applyLocale() {
        Locale locale = new Locale(VideoChatInteractor.Companion.shared().translationStateModel.getTranslateFrom());
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public final AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public final void onBackPressed() {
        WebInfoView webInfoView = this.webContentView;

        if (webInfoView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webContentView");
            throw null;
        }

        // Back first steps through the web view history; the activity finishes only when there is
        // no earlier page.
        if (webInfoView.getWebView().canGoBack()) {
            webInfoView.getWebView().goBack();
        }
        else {
            finish();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        // The locale is reapplied because a configuration change can replace it; the cached HTML
        // is then rendered from memory without a network request and with no base URL.
        applyLocale();
        String htmlStr = this.htmlContent;
        if (htmlStr != null) {
            WebInfoView webInfoView = this.webContentView;
            if (webInfoView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("webContentView");
                throw null;
            }
            webInfoView.getWebView().loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", "");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String pageUrl;
        super.onCreate(savedInstanceState);
        View mainView = View.inflate(getBaseContext(), R.layout.webinfo_activity_layout, null);
        View foundView = mainView.findViewById(R.id.webInfoView);
        Intrinsics.checkNotNullExpressionValue(foundView, "mainView.findViewById(R.id.webInfoView)");
        this.webContentView = (WebInfoView) foundView;
        applyLocale();
        // A null extra makes checkNotNull throw and a wrong type makes the cast throw; both land
        // in the empty catch, leaving the default model.
        try {
            Parcelable parcelableExtra = getIntent().getParcelableExtra("webInfo");
            Intrinsics.checkNotNull(parcelableExtra);

            this.webInfo = (WebInfoModel) parcelableExtra;
        } catch (Exception e) {
        }
        WebInfoView webInfoView = this.webContentView;
        if (webInfoView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webContentView");
            throw null;
        }
        // Throws if the model's header title is null, which also applies to the default model.
        String headerTitle = this.webInfo.headerTtitle;
        Intrinsics.checkNotNullExpressionValue(headerTitle, "webInfo.headerTtitle");
        webInfoView.setHeaderText(headerTitle);
        setContentView(mainView);
        webInfoView.getHeaderView().getBackButton().setOnClickListener(new ActivityClickListener(this, 2));
        setBusy(true);
        WebInfoModel webInfoModel = this.webInfo;
        String requestPage = webInfoModel.requestPage;
        Intrinsics.checkNotNullExpressionValue(requestPage, "webInfo.requestPage");
        applyLocale();
        webInfoView.getSpinner().setVisibility(View.VISIBLE);
        Locale current;
        // From API 24 the configuration holds a locale list and its first entry is used; older
        // versions only expose the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = getResources().getConfiguration().getLocales().get(0);
            Intrinsics.checkNotNullExpressionValue(current, "{\n            resources.…tion.locales[0]\n        }");
        }
        else {
            current = getResources().getConfiguration().locale;
            Intrinsics.checkNotNullExpressionValue(current, "{\n            resources.…guration.locale\n        }");
        }
        String language = current.getLanguage();
        Intrinsics.checkNotNullExpressionValue(language, "current.language");
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
        // Lowercased with the default locale that applyLocale has just set.
        String lowerCase = language.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
        // Build the localized page URL from the remote pages base URL
        try {
            // With pages base "B/", requestPage "terms", pagesVersion 3 and language "en", this
            // yields "B/terms/3/en.html"; there is no separator between the base and the page, so
            // the base must end with "/".
            String format = String.format("%s%s/%s/%s.html", Arrays.copyOf(new Object[]{FirebaseRemoteConfigService.INSTANCE.getFirebaseRemoteConfigModel().getUrlConfig().getPagesURL(), requestPage, Integer.valueOf(ColorPalette.pagesVersion), lowerCase}, 4));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            pageUrl = format;
        }
        catch (Exception ignored) {
            // Any failure while reading the remote config leaves an empty URL instead of crashing.
            pageUrl = "";
        }
        // An empty URL skips the download entirely; the spinner made visible above is not hidden
        // here.
        if (pageUrl.length() != 0) {
            new WebInfoManager().downloadUrl(pageUrl, new ActivityDownloadCallback(this, 0));
        }
        setBusy(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The toolbar home item closes the screen; every other item goes to the default handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }
}

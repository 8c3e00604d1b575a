/*
 * Lets the user pick the app language from a fixed list shown in a grid under a header.
 * resetVisualConfig measures the display, builds the list of language codes with their native
 * names, marks the entry whose code matches the current configuration's first locale as selected,
 * and sorts the list by name, ignoring case. updateView sizes the root, header and grid and builds
 * a new adapter, and createUI attaches the click handler after 405 ms. A tap sets the default
 * locale and the base resources' locale to the chosen code, passes the code to the shared data
 * observer's updateCountryCode, and finishes with RESULT_OK.
 */
package com.chat.ruletka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.chat.ruletka.adapters.LangListAdapter;
import com.chat.ruletka.layouts.HeaderFrameLayout;
import com.chat.ruletka.infos.LocaleInfo;
import com.lanritia.VideoChatInteractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class LangActivity extends AppCompatActivity implements Observer{

    private FrameLayout linLayout;
    private GridView settingsListView;
    private FrameLayout.LayoutParams linLayoutParamBackground,settingsListParam,headerLayoutParam;
    /**
     * width and height are the display size in pixels, refreshed by resetVisualConfig.
     */
    private int width, height,headerOverlap=0;
    private Typeface robotoMedium;
    private Activity act;
    /**
     * Rebuilt on each resetVisualConfig so the selected mark follows the current locale; the click
     * listener indexes it by grid position after sorting.
     */
    private ArrayList<LocaleInfo> localeItems;
    private HeaderFrameLayout headerLayout;
    private LangListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        // Registers with the shared data observer until onDestroy. update() ignores every
        // notification.
        MainActivity.getDataObserver().addObserver(this);
        // Order matters: resetVisualConfig supplies the size and localeItems, createBackground
        // creates the root the grid and header are added to, and updateView uses all three
        // layout-params objects.
        resetVisualConfig();
        createBackground();
        createUI();
        createHeader();
        updateView();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the shared observer's list before the activity is torn down.
        MainActivity.getDataObserver().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the translation language, then rebuilds localeItems and the layout for the
        // new configuration.
        updateLocale();
        resetVisualConfig();
        updateView();
    }

    @Override
    public void update(Observable observable, Object o) {  }

    private void updateLocale(){

        // Makes the translation state's source-language code both the JVM default locale and the
        // base context's resource locale.
        Locale locale = new Locale(VideoChatInteractor.Companion.shared().translationStateModel.getTranslateFrom());
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void logDebug(String str){
        // Debug output goes to the "logapp1" tag.
        Log.d("logapp1",str);
    }

    private void updateView() {

        linLayoutParamBackground.width = width;
        linLayoutParamBackground.height = height;

        headerLayoutParam.width = width;
        headerLayoutParam.height= PublicHeaderDef.HEADER_HEIGHT;
        headerLayout.updateView();

        settingsListParam.width = width;
        // The grid overlaps the header's bottom by headerOverlap and is that much taller, so it
        // still ends at the screen bottom.
        settingsListParam.height = height - PublicHeaderDef.HEADER_HEIGHT+headerOverlap;
        settingsListParam.leftMargin = 0;
        settingsListParam.topMargin = PublicHeaderDef.HEADER_HEIGHT-headerOverlap;

        // Landscape always shows two columns; portrait shows two on tablets and one otherwise.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            settingsListView.setNumColumns(2);
            // Each call builds a new adapter over localeItems, which resetVisualConfig has just
            // replaced.
            listAdapter = new LangListAdapter(this, localeItems);
            settingsListView.setAdapter(listAdapter);
        } else {
            if (MainActivity.isTablet)
                settingsListView.setNumColumns(2);
            else
                settingsListView.setNumColumns(1);
            listAdapter = new LangListAdapter(this, localeItems);
            settingsListView.setAdapter(listAdapter);
        }
        // The orientation is handed to the adapter after it is built, and the refresh redraws
        // cells with it.
        listAdapter.setOrienation(getResources().getConfiguration().orientation);
        listAdapter.notifyDataSetChanged();
    }

    public int px(float dp) {
        // Converts dp to pixels and rounds, e.g. at density 1.5, px(1) = round(1.5) = 2.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void createUI() {
        settingsListView = new GridView(this);
        // The 1 px gaps show the grid's DIVIDER_COLOR background as lines between cells.
        settingsListView.setVerticalSpacing(px(1));
        settingsListView.setHorizontalSpacing(px(1));
        settingsListView.setBackgroundColor(PublicHeaderDef.DIVIDER_COLOR);
        // Zero size is a placeholder; updateView sets the real size and margins.
        settingsListParam = new FrameLayout.LayoutParams(0, 0);
        Handler handlerMy= new Handler();
        Runnable rMy;

            rMy = new Runnable() {

                @Override
                public void run() {
                    // The Handler belongs to the main thread, so this already runs on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            settingsListView.setOnItemClickListener(new GridView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                    v.setBackgroundColor(PublicHeaderDef.TAP_COUNTRY_HL_COLOR);
                                    Intent intent = new Intent();

                                    // The position indexes the sorted list, which is the order the
                                    // adapter shows.
                                    LocaleInfo locale= localeItems.get(position);

                                    // Any exception from the locale change or updateCountryCode is
                                    // swallowed, and the activity still finishes with RESULT_OK.
                                    try {

                                        // The Locale carries only a language code, with no
                                        // country.
                                        Locale myLocale = new Locale(locale.code);
                                        Locale.setDefault(myLocale);
                                        Configuration config = getBaseContext().getResources().getConfiguration();
                                        config.locale = myLocale;
                                        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                                        // Passes the language code, not a country code, to the
                                        // shared data observer.
                                        MainActivity.getDataObserver().updateCountryCode(locale.code);
                                    } catch (Exception ex) {
                                    }
                                    listAdapter.notifyDataSetChanged();
                                    // The Intent carries no extras; the caller learns only that a
                                    // choice was made.
                                    setResult(RESULT_OK, intent);
                                    act.finish();
                                    overridePendingTransition(R.anim.slide_from_right_in, R.anim.slide_from_right_out);
                                }
                            });
                        }
                    });
                }
            };
            // Attaches the listener 405 ms after creation.
            handlerMy.postDelayed(rMy, 405);

        // Add header last to appear on top
        settingsListView.setLayoutParams(settingsListParam);
        // The grid is added before createHeader adds the header, so the header draws on top where
        // they overlap.
        linLayout.addView(settingsListView);
    }

    public static void updateLanguage(Context ctx, String lang) {
        // Builds a new Configuration holding only the locale and applies it to ctx's resources
        // with null display metrics.
        Configuration cfg = new Configuration();
        cfg.locale = new Locale(lang);
        ctx.getResources().updateConfiguration(cfg, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void backAction() {
        finish();
        overridePendingTransition(R.anim.slide_from_right_in, R.anim.slide_from_right_out);
    }
    @Override
    public void onBackPressed() {
        backAction();
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes 0 means the label was given as literal text, so nonLocalizedLabel is used;
        // otherwise the label's string resource is looked up in the context's current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private void resetVisualConfig() {

        headerOverlap=px(3);
        robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        // Keeps the keyboard hidden, hides the status bar and keeps the screen on.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics dm = new DisplayMetrics();
        // Reads the current display size, which swaps width and height when the device rotates.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
        Locale locale;
        // On API 24 and up the first entry of the locale list is the top-priority locale; older
        // versions read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else{
            locale = getResources().getConfiguration().locale;
        }

        // Indonesian and Hebrew are listed twice, under "in" and "id" and under "iw" and "he";
        // Locale.getLanguage() returns the older "in" and "iw" forms on many Java and Android
        // versions, so the match below can hit either pair.
        localeItems = new ArrayList<LocaleInfo>();
        localeItems.add(new LocaleInfo("en", "English"));
        localeItems.add(new LocaleInfo("ar", "العربية"));
        localeItems.add(new LocaleInfo("de", "Deutsch"));
        localeItems.add(new LocaleInfo("es", "Español"));
        localeItems.add(new LocaleInfo("fr", "Français"));
        localeItems.add(new LocaleInfo("hi", "हिन्दी"));
        localeItems.add(new LocaleInfo("it", "Italiano"));
        localeItems.add(new LocaleInfo("ja", "日本語"));
        localeItems.add(new LocaleInfo("nl", "Nederlands"));
        localeItems.add(new LocaleInfo("pl", "Polski"));
        localeItems.add(new LocaleInfo("pt", "Português"));
        localeItems.add(new LocaleInfo("ru", "Русский"));
        localeItems.add(new LocaleInfo("tr", "Türkçe"));
        localeItems.add(new LocaleInfo("zh", "中文"));
        localeItems.add(new LocaleInfo("sk", "Slovenský"));
        localeItems.add(new LocaleInfo("ms", "Bahasa Melayu"));
        localeItems.add(new LocaleInfo("fi", "Suomi"));
        localeItems.add(new LocaleInfo("in", "Indonesia"));
        localeItems.add(new LocaleInfo("id", "Indonesia"));
        localeItems.add(new LocaleInfo("th", "ไทย"));
        localeItems.add(new LocaleInfo("da", "Dansk"));
        localeItems.add(new LocaleInfo("nb", "Norsk"));
        localeItems.add(new LocaleInfo("hu", "Magyar"));
        localeItems.add(new LocaleInfo("cs", "Čeština"));
        localeItems.add(new LocaleInfo("vi", "Tiếng Việt"));
        localeItems.add(new LocaleInfo("iw", "עברית"));
        localeItems.add(new LocaleInfo("he", "עברית"));
        localeItems.add(new LocaleInfo("ro", "Română"));
        localeItems.add(new LocaleInfo("ko", "한국어"));
        localeItems.add(new LocaleInfo("sv", "Svenska"));
        localeItems.add(new LocaleInfo("uk", "Українська"));
        int tot=localeItems.size();
        // Marks each entry whose code equals the current language, e.g. a "ru_RU" locale gives
        // "ru" and marks Русский; if the language is not listed, nothing is marked.
        for(int ij=0;ij<tot;ij++){
            LocaleInfo locales= localeItems.get(ij);
            if(locales.code.equals(locale.getLanguage())){
                locales.selected=true;
            }
        }

        // Sorts after marking, by name, ignoring case, by character code, so names starting with a
        // basic Latin letter come first, "Čeština" follows "Türkçe", and non-Latin scripts such as
        // Русский come later.
        Collections.sort(localeItems, new Comparator<LocaleInfo>() {
            @Override public int compare(LocaleInfo o1, LocaleInfo o2) {
                return o1.displayName.compareToIgnoreCase(o2.displayName);
            }
        });

    }

    private void createBackground() {
        linLayout = new FrameLayout(this);
        // The white root background sits behind the grid.
        linLayout.setBackgroundColor(Color.WHITE);
        linLayout.setFocusableInTouchMode(true);
        linLayoutParamBackground = new FrameLayout.LayoutParams(width, height);
        setContentView(linLayout, linLayoutParamBackground);
        linLayout.setFocusable(true);
    }



    private void createHeader() {

        // The header's back button uses the same exit as the back key.
        headerLayout = new HeaderFrameLayout(this, this.getString(R.string.Select_your_language), new HeaderFrameLayout.HeaderInterface() {

            @Override
            public void backButtonTapped() {
                backAction();
            }
        });
        // The header is a full-width strip HEADER_HEIGHT pixels tall at the top of the root.
        headerLayoutParam = new FrameLayout.LayoutParams(width, PublicHeaderDef.HEADER_HEIGHT);
        linLayout.addView(headerLayout, headerLayoutParam);
    }
}

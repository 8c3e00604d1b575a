/*
 * Shows a full-screen grid of countries under a header and hands the tapped country back to the
 * caller. onCreate measures the display, builds a FrameLayout root, loads the country list from
 * FilterCountriesAndRemoteConfig, adds the grid and then the header, and sizes everything in
 * updateView. Configuration changes re-apply the translation language, measure again and call
 * updateView, which builds a new adapter. The item click listener is attached only after a 405 ms
 * delay, so taps before then do nothing. A tap stores the country as the default selection, puts
 * its code and emoji file name in the result Intent with RESULT_OK, and closes with a slide
 * animation.
 */
package com.chat.ruletka;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.chat.ruletka.adapters.CountryListAdapter;
import com.chat.ruletka.layouts.HeaderFrameLayout;
import com.chat.ruletka.infos.CountryInfo;
import com.chat.ruletka.infos.FilterCountriesAndRemoteConfig;
import com.lanritia.VideoChatInteractor;

import java.util.ArrayList;
import java.util.Locale;

public class CountryListActivity extends AppCompatActivity {

    private FrameLayout linLayout;
    private GridView countryListView;
    private FrameLayout.LayoutParams linLayoutParamBackground,countryListParam,headerLayoutParam;
    /**
     * width and height are the display size in pixels, refreshed by resetVisualConfig before each
     * layout pass.
     */
    private int width, height,headerOverlap=0;
    private Typeface robotoMedium;
    private Activity act;
    private CountryListAdapter listAdapter;
    /**
     * The click listener reads this list by grid position, so its order has to match the list the
     * adapter was built from.
     */
    private ArrayList<CountryInfo> filterCountries;
    private HeaderFrameLayout headerLayout;
    private selectedCountry selectedCountryCallBack;

    /**
     * Callback shape for reporting a country choice as a single string.
     */
    interface selectedCountry {
        public void countrySelected(String myQuery);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        // Order matters: createBackground needs width and height from resetVisualConfig,
        // updateView needs filterCountries and every layout-params object the earlier steps
        // create, and the header is added after the grid.
        resetVisualConfig();
        createBackground();
        loadCountries();
        createUI();
        createHeader();
        updateView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the translation language, then measures the display again, which has new
        // width and height after a rotation.
        updateLocale();
        resetVisualConfig();
        updateView();
    }

    private void updateLocale(){

        // Builds a Locale from the translation state's source-language code and makes it both the
        // JVM default and the base context's resource locale.
        Locale locale = new Locale(VideoChatInteractor.Companion.shared().translationStateModel.getTranslateFrom());
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void updateView() {
        Log.d("logapp", "onConfigurationChanged from CountryListActivity " + String.valueOf(width));
            linLayoutParamBackground.width = width;
            linLayoutParamBackground.height = height;

            countryListParam.width = width;
            // The grid starts headerOverlap above the header's bottom and is made that much
            // taller, so its bottom still meets the screen edge. At density 2, headerOverlap is 6,
            // so top = HEADER_HEIGHT - 6 and height = height - HEADER_HEIGHT + 6.
            countryListParam.height = height - PublicHeaderDef.HEADER_HEIGHT+headerOverlap;
            countryListParam.leftMargin = 0;
            countryListParam.topMargin = PublicHeaderDef.HEADER_HEIGHT-headerOverlap;

            // header

            headerLayoutParam.width = width;
            headerLayoutParam.height= PublicHeaderDef.HEADER_HEIGHT;
            headerLayout.updateView();

            if (listAdapter != null) {
                listAdapter = null;
            }
            // Landscape always gets two columns; portrait gets two on tablets and one otherwise.
            // Each call builds a new adapter over the current filterCountries.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                countryListView.setNumColumns(2);
                listAdapter = new CountryListAdapter(this, filterCountries);
                countryListView.setAdapter(listAdapter);
            } else {
                if (MainActivity.isTablet)
                    countryListView.setNumColumns(2);
                else
                    countryListView.setNumColumns(1);
                listAdapter = new CountryListAdapter(this, filterCountries);
                countryListView.setAdapter(listAdapter);
            }
            // The orientation is handed to the adapter after it is built, and the refresh redraws
            // cells with it.
            listAdapter.setOrienation(getResources().getConfiguration().orientation);
            listAdapter.notifyDataSetChanged();
    }

    /**
     * Converts dp to pixels and rounds, e.g. at density 2.75, px(3) = round(8.25) = 8.
     */
    public int px(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void createUI() {
        countryListView = new GridView(this);
        // The 1 px gaps show the grid's DIVIDER_COLOR background, which draws as lines between
        // cells.
        countryListView.setVerticalSpacing(px(1));
        countryListView.setHorizontalSpacing(px(1));
        countryListView.setBackgroundColor(PublicHeaderDef.DIVIDER_COLOR);
        // Zero size is a placeholder; updateView sets the real size and margins.
        countryListParam = new FrameLayout.LayoutParams(0, 0);
        Handler handlerMy= new Handler();
        Runnable rMy;

            rMy = new Runnable() {

                @Override
                public void run() {
                    // The Handler was created on the main thread in onCreate, so this already runs
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countryListView.setOnItemClickListener(new GridView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                    // Gives the tapped cell a highlight before the screen closes.
                                    v.setBackgroundColor(PublicHeaderDef.TAP_COUNTRY_HL_COLOR);
                                    Intent intent = new Intent();
                                    intent.putExtra("countryCode", filterCountries.get(position).countryCode);
                                    intent.putExtra("emojiFileName", filterCountries.get(position).emojiFileName);
                                    // Saves the tapped code as the default selection, then reads
                                    // the country list again.
                                    FilterCountriesAndRemoteConfig.setDefaultSelectedCountryByCode(filterCountries.get(position).countryCode);
                                    filterCountries=FilterCountriesAndRemoteConfig.getCountries();
                                    listAdapter.notifyDataSetChanged();
                                    // setResult must come before finish so the caller receives the
                                    // extras.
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
        countryListView.setLayoutParams(countryListParam);
        // The grid goes into the root before createHeader adds the header, so in the FrameLayout
        // the header draws over the grid's overlapping top.
        linLayout.addView(countryListView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home button leaves the same way as the back key.
        if (id == android.R.id.home) {
            backAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadCountries() {
        filterCountries=FilterCountriesAndRemoteConfig.getCountries();
    }

    private void backAction() {
        finish();
        // Called right after finish, so the slide animation applies to this exit.
        overridePendingTransition(R.anim.slide_from_right_in, R.anim.slide_from_right_out);
    }
    @Override
    public void onBackPressed() {
            backAction();
    }

    private void resetVisualConfig() {

        // headerOverlap holds 3dp in pixels, recomputed because density may change with the
        // configuration.
        headerOverlap=px(3);
        robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        // Window flags keep the keyboard hidden, hide the status bar and keep the screen on; they
        // are applied again on each configuration change.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics dm = new DisplayMetrics();
        // Reads the current display size, which swaps width and height when the device rotates.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
    }

    private void createBackground() {
        linLayout = new FrameLayout(this);
        linLayout.setFocusableInTouchMode(true);
        // updateView later resizes this same params object to the current display.
        linLayoutParamBackground = new FrameLayout.LayoutParams(width, height);
        setContentView(linLayout, linLayoutParamBackground);
        linLayout.setFocusable(true);
    }




    private void createHeader() {

        // The header's back button uses the same exit as the back key.
        headerLayout = new HeaderFrameLayout(this, this.getString(R.string.country), new HeaderFrameLayout.HeaderInterface() {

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

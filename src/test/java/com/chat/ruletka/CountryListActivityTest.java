/*
 * Drives the country picker under Robolectric and checks two paths: choosing an entry puts that
 * entry's code and flag file name in the activity result and leaves only that entry selected in
 * the shared country list, and opening the picker while no shared FilterCountriesAndRemoteConfig
 * instance exists still fills the grid and the list. Both tests reach the grid through findGrid,
 * which depends on the picker's view nesting.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.chat.ruletka.infos.CountryInfo;
import com.chat.ruletka.infos.FilterCountriesAndRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CountryListActivityTest {
    @Test
    public void pickingACountryReturnsItsCodeAndFlagAndSelectsIt() {
        // Constructing FilterCountriesAndRemoteConfig with the application builds the static
        // country list before the activity reads it; its first entry is expected to be "ZZ".
        new FilterCountriesAndRemoteConfig(RuntimeEnvironment.getApplication());
        CountryListActivity activity = Robolectric.buildActivity(CountryListActivity.class).setup().get();
        GridView grid = findGrid(activity);
        ArrayList<CountryInfo> countries = FilterCountriesAndRemoteConfig.getCountries();
        assertEquals("ZZ", countries.get(0).countryCode);
        int us = -1;
        // The loop keeps the last index whose code is "US"; if none matched, us stays -1 and the
        // getView calls below would fail.
        for (int i = 0; i < countries.size(); i++) if (countries.get(i).countryCode.equals("US")) us = i;

        // taps are armed only after 405 ms
        assertFalse(grid.performItemClick(grid.getAdapter().getView(us, null, grid), us, us));
        // Advancing the paused main looper by exactly 405 ms runs the delayed work that arms
        // clicks, so performItemClick now reports a handled click.
        ShadowLooper.idleMainLooper(405, TimeUnit.MILLISECONDS);
        assertTrue(grid.performItemClick(grid.getAdapter().getView(us, null, grid), us, us));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("US", result.getStringExtra("countryCode"));
        assertEquals("emoji_1f1fa_1f1f8", result.getStringExtra("emojiFileName"));
        assertTrue(activity.isFinishing());
        // Every other entry must have selected false, so a pick also clears any earlier selection.
        for (CountryInfo c : FilterCountriesAndRemoteConfig.getCountries()) {
            assertEquals(c.countryCode.equals("US"), c.selected);
        }
    }

    @Test
    public void pickerOpenedBeforeTheMainScreenBuildsTheCountriesOnTheAppContext() throws Exception {
        // As after the process was restarted with the picker on top: no list was built yet.
        Field shared = FilterCountriesAndRemoteConfig.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        // Setting the private static field to null by reflection removes the shared instance, so
        // the activity has to build the list itself.
        shared.set(null, null);
        CountryListActivity activity = Robolectric.buildActivity(CountryListActivity.class).setup().get();

        // 57 is the number of grid items expected from the bundled country list, and the list's
        // first entry is still "ZZ".
        assertEquals(57, findGrid(activity).getCount());
        assertEquals("ZZ", FilterCountriesAndRemoteConfig.getCountries().get(0).countryCode);
    }

    /**
     * Assumes the content view's first child is a FrameLayout whose first child is the GridView; a
     * change to that nesting breaks the casts.
     */
    private static GridView findGrid(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        return (GridView) ((FrameLayout) content.getChildAt(0)).getChildAt(0);
    }
}

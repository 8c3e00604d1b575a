/*
 * Follows the language setting from end to end: the first row of the settings list starts
 * LangActivity for a result with LangRequestCode, and picking "de" there must change the default
 * locale, the activity's base resources, the shared interactor's translateFrom and the saved
 * preference. The test also checks that destroying the picker removes it from MainActivity's
 * shared data observer. restoreLocale puts back the default locale after each test, since the pick
 * changes it for the whole process.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.chat.ruletka.adapters.SettingsListAdapter;
import com.chat.ruletka.infos.LocaleInfo;
import com.lanritia.VideoChatInteractor;
import com.syvitra.SharedPreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LangActivityTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void settingsLanguageRowOpensThePickerWhoseChoiceChangesTheLocaleAndTheSavedLanguage() throws Exception {
        AppTestSupport app = new AppTestSupport();
        MainActivity main = app.start();
        ListView settings = (ListView) AppTestSupport.findView(main.getWindow().getDecorView(),
                v -> v instanceof ListView && ((ListView) v).getAdapter() instanceof SettingsListAdapter);
        // Row 0 is the language row; it is clicked with a null view and position 0.
        settings.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PublicHeaderDef.LangRequestCode, picker.requestCode);
        // MainActivity is stopped before the picker is built, so the picker runs alone on the
        // intent MainActivity started.
        app.stop();

        // The observer count is taken before the picker exists, to be compared after it is
        // destroyed.
        int observers = MainActivity.getDataObserver().countObservers();
        ActivityController<LangActivity> controller = Robolectric.buildActivity(LangActivity.class, picker.intent).setup();
        LangActivity activity = controller.get();
        FrameLayout content = activity.findViewById(android.R.id.content);
        GridView grid = (GridView) ((FrameLayout) content.getChildAt(0)).getChildAt(0);
        int de = -1;
        // If no item has code "de", de stays -1 and the click below fails.
        for (int i = 0; i < grid.getCount(); i++) {
            LocaleInfo info = (LocaleInfo) grid.getAdapter().getItem(i);
            if (info.code.equals("de")) de = i;
        }
        // The same 405 ms arming delay as in the country picker must pass before a tap is handled.
        ShadowLooper.idleMainLooper(405, TimeUnit.MILLISECONDS);
        grid.performItemClick(grid.getAdapter().getView(de, null, grid), de, de);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("de", Locale.getDefault().getLanguage());
        // The locale is checked on the activity's base context as well as the JVM default, as the
        // two are set separately.
        assertEquals("de", activity.getBaseContext().getResources().getConfiguration().locale.getLanguage());
        assertEquals("de", VideoChatInteractor.Companion.shared().translationStateModel.getTranslateFrom());
        assertEquals("de", new SharedPreferencesManager(RuntimeEnvironment.getApplication()).fetchTranslateFrom(""));
        // The finished picker is let go by the shared observer.
        controller.destroy();
        assertEquals(observers, MainActivity.getDataObserver().countObservers());
    }
}

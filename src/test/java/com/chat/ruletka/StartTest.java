/*
 * Builds AppTestSupport, then checks that the Robolectric application is MainApplication with its
 * static appContext set, and that the launched MainActivity shows the Start button and its hint.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void applicationAndLauncherStart() throws Exception {
        AppTestSupport app = new AppTestSupport();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertNotNull(MainApplication.appContext);
        MainActivity activity = app.start();
        assertTrue(AppTestSupport.shows(activity, "Start"));
        assertTrue(AppTestSupport.shows(activity, "Press Start to meet someone new"));
        app.stop();
    }
}

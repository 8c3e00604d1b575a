/*
 * Checks that WebInfoActivity loads a page from the local server into its WebView. startServer
 * starts LocalServer, points the app at it, and waits for the remote config fetch's callback
 * before restoring the translation state. stopServer stops the server, clears the
 * ruletka.remoteConfigUrl property and resets the config model to a fresh one, so later tests
 * start clean. open builds the activity with a WebInfoModel extra, checks the header title, and
 * idles until the spinner is no longer VISIBLE.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanritia.VideoChatInteractor;
import com.model.uimodels.webInfoModel.WebInfoModel;
import com.services.FirebaseConfigModel;
import com.services.FirebaseRemoteConfigService;
import com.telbelia.socialNetwork.NetworkURLPrefix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class WebInfoActivityTest {
    private LocalServer server;

    /**
     * Up to 500 rounds of a 10 ms sleep, running queued main-looper tasks each round; the assert
     * fails the test if the condition never held.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        server.pointApp();
        // A one-element array so the callback lambda can set a value the loop below can read.
        boolean[] fetched = {false};
        FirebaseRemoteConfigService.INSTANCE.fetchConfig(model -> fetched[0] = true, false);
        idleUntil(() -> fetched[0]);
        VideoChatInteractor.Companion.shared().restoreTranslationState(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty("ruletka.remoteConfigUrl");
        FirebaseRemoteConfigService.INSTANCE.setFirebaseRemoteConfigModel(new FirebaseConfigModel());
    }

    private static WebInfoActivity open(String page) throws InterruptedException {
        WebInfoModel model = new WebInfoModel();
        model.headerTtitle = "Terms";
        model.requestPage = page;
        // The model travels as the "webInfo" extra, the key the activity reads it under.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebInfoActivity.class).putExtra("webInfo", model);
        WebInfoActivity activity = Robolectric.buildActivity(WebInfoActivity.class, intent).setup().get();
        assertEquals("Terms", activity.webContentView.getHeaderView().getHeaderTextView().getText().toString());
        // Anything other than VISIBLE counts, so both a hidden and a removed spinner end the wait.
        idleUntil(() -> activity.webContentView.getSpinner().getVisibility() != View.VISIBLE);
        return activity;
    }

    private static String shown(WebInfoActivity activity) {
        return shadowOf(activity.webContentView.getWebView()).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void pageLoadsIntoTheWebView() throws Exception {
        WebInfoActivity activity = open(NetworkURLPrefix.TERMS.getString());

        assertEquals("<html><body><h1>Terms of use</h1><p>Language: en, version 1</p></body></html>", shown(activity));
        // htmlContent holds the same string that was loaded into the WebView.
        assertEquals(shown(activity), activity.htmlContent);
    }

    @Test
    public void missingPageShowsTheError() throws Exception {
        // "faq" is not served, so the page shows the error string and htmlContent stays null.
        WebInfoActivity activity = open("faq");

        assertTrue(shown(activity), shown(activity).contains(activity.getString(R.string.web_page_error)));
        assertNull(activity.htmlContent);
    }
}

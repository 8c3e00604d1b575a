/*
 * Checks the review flow end to end: with a remote config naming reviewType 2 and connectionCount
 * 2, the app sends no rating during two dialogs and exactly one after the second ends. The count
 * is read from the local server over HTTP, and PartnerClient supplies the dialogs.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private AppTestSupport app;
    private PartnerClient partner;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
        partner = new PartnerClient(app.server);
    }

    @After
    public void tearDown() throws Exception {
        partner.close();
        app.stop();
    }

    /** How many ratings the service took. */
    private int ratings() throws Exception {
        // The body is a JSON object whose "Ratings" field counts the ratings the local server
        // received.
        try (InputStream in = new URL(app.server.httpUrl() + "/api/v1/rating").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("Ratings");
        }
    }

    @Test
    public void afterTheConfiguredDialogsTheReviewRunsAndTheRatingIsSent() throws Exception {
        // Set before app.start so the config is in place when the app loads it; connectionCount 2
        // matches the loop's two dialogs.
        app.server.settings.remoteConfig.put("rating_review", "{\"reviewType\":2,\"connectionCount\":2,\"connectionTime\":-1}");
        MainActivity activity = app.start();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "1 users online")));
        partner.connect();
        AppTestSupport.tap(activity, "Start");
        // Each round pairs the partner's NXT with the app's running search, checks that no rating
        // has gone out while the dialog is open, then taps Next, which also searches again for the
        // next round.
        for (int dialog = 1; dialog <= 2; dialog++) {
            partner.send("NXT", new JSONObject());
            assertTrue(AppTestSupport.waitFor(() -> activity.firstRemoteFrameIsAdded));
            assertEquals(0, ratings());
            AppTestSupport.tap(activity, "Next");
        }
        // The lambda wraps the checked exception ratings() can throw, and the poll ends once the
        // count reaches 1.
        assertTrue(AppTestSupport.waitFor(() -> {
            try {
                return ratings() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}

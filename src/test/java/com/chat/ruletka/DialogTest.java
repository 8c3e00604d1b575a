/*
 * Runs MainActivity against the local server with a scripted PartnerClient as the second user and
 * checks a dialog's life: pairing, the offer, answer and ICE exchange, text in both directions,
 * ending by Next, Stop or the partner's DEA, and the country and sex choices carried in the search
 * frame. setUp waits for the app to show one user online before the partner connects, and tearDown
 * closes the partner before stopping the app. The last test bypasses the partner and sends
 * straight to the app's session "u1" through the server's admin channel.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanritia.VideoChatInteractor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private AppTestSupport app;
    private PartnerClient partner;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
        activity = app.start();
        // The count is read before the partner connects, so "1 users online" means the app alone
        // is logged in.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "1 users online")));
        partner = new PartnerClient(app.server);
        partner.connect();
    }

    @After
    public void tearDown() throws Exception {
        partner.close();
        app.stop();
    }

    /**
     * Start sends the app's search with the defaults, country "ZZ" and gender 1; the partner's own
     * NXT lets the server pair them, and pairing counts as done once the partner has BGD and the
     * app has drawn its first remote frame.
     */
    private void pair() throws Exception {
        AppTestSupport.tap(activity, "Start");
        assertTrue(AppTestSupport.waitFor(() -> app.server.receivedFrames().contains("NXT{\"Country\":\"ZZ\",\"Gender\":1}")));
        partner.send("NXT", new JSONObject());
        partner.waitFrame("BGD");
        assertTrue(AppTestSupport.waitFor(() -> activity.firstRemoteFrameIsAdded));
    }

    @Test
    public void pairedUsersExchangeOfferAnswerIceVideoAndTexts() throws Exception {
        pair();
        // The app's offer reaches the partner as a WRD frame whose description holds the sdp; the
        // partner's answer comes back as a WRD frame containing "answer".
        assertTrue(partner.hasFrame("WRD{\"Data\":{\"hasStream\":true,\"description\":{\"sdp\""));
        partner.waitFrame("ICE");
        assertTrue(app.server.receivedFrames().stream().anyMatch(f -> f.startsWith("WRD") && f.contains("answer")));
        // remoteStream is set by the partner's peer connection observer once the app's stream is
        // added.
        assertTrue(AppTestSupport.waitFor(() -> partner.remoteStream != null));

        // Chat frames carry the pairId the partner took from its BGD frame.
        partner.send("CHT", new JSONObject().put("Text", "Hello from the partner").put("PairId", partner.pairId));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "Hello from the partner")));
        EditText field = (EditText) AppTestSupport.findByHint(activity.getWindow().getDecorView(), "Message");
        field.setText("Hello from the app");
        AppTestSupport.findByDescription(activity.getWindow().getDecorView(), "Send").performClick();
        partner.waitFrame("CHT{\"Text\":\"Hello from the app\"");
        assertTrue(AppTestSupport.shows(activity, "Hello from the app"));
    }

    @Test
    public void nextEndsTheDialogForThePartnerAndSearchesAgain() throws Exception {
        pair();
        AppTestSupport.tap(activity, "Next");
        partner.waitFrame("END");
        // The app's searches carry its country filter; the partner's do not.
        long searches = app.server.receivedFrames().stream().filter(f -> f.startsWith("NXT{\"Country")).count();
        assertEquals(2, searches);
        assertTrue(AppTestSupport.shows(activity, "Searching for a partner"));
    }

    @Test
    public void stopEndsTheDialog() throws Exception {
        pair();
        AppTestSupport.tap(activity, "Stop");
        partner.waitFrame("END");
        // Stop sends a DEA frame with an empty body and brings the Start button back.
        assertTrue(app.server.receivedFrames().contains("DEA{}"));
        assertTrue(AppTestSupport.shows(activity, "Start"));
    }

    @Test
    public void partnerLeavingEndsTheDialogAndTheSearchGoesOn() throws Exception {
        pair();
        partner.send("DEA", new JSONObject());
        // After the partner's DEA the app searches on by itself, giving a second country-carrying
        // NXT, and firstRemoteFrameIsAdded turns false.
        assertTrue(AppTestSupport.waitFor(() ->
                app.server.receivedFrames().stream().filter(f -> f.startsWith("NXT{\"Country")).count() == 2));
        assertTrue(AppTestSupport.waitFor(() -> !activity.firstRemoteFrameIsAdded));
    }

    @Test
    public void chosenCountryAndSexShowOnTheirButtonsAndGoWithTheSearch() throws Exception {
        AppTestSupport.tap(activity, "All countries");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CountryListActivity.class.getName(), picker.intent.getComponent().getClassName());
        // receiveResult hands back the picker's result directly, so CountryListActivity is never
        // run; the returned code "US" must show as "United States".
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("countryCode", "US"));
        assertTrue(AppTestSupport.shows(activity, "United States"));
        // Tapping the sex button switches its label from "Male" to "Female", and the later search
        // carries Gender 2 with Country "US".
        AppTestSupport.tap(activity, "Male");
        assertTrue(AppTestSupport.shows(activity, "Female"));

        AppTestSupport.tap(activity, "Start");
        assertTrue(AppTestSupport.waitFor(() -> app.server.receivedFrames().contains("NXT{\"Country\":\"US\",\"Gender\":2}")));
        partner.send("NXT", new JSONObject());
        partner.waitFrame("BGD");
        // The partner's BGD carries the app's country and gender, so the pairing passes them on
        // with PairId 100.
        assertTrue(partner.hasFrame("BGD{\"PairId\":100,\"Master\":false,\"Country\":\"US\",\"Gender\":2"));
    }

    @Test
    public void dialogWithoutCountryKeepsTheDefaultCountry() throws Exception {
        // The BGD sent here has no Country field; the interactor must still report the default
        // "ZZ" as the partner's country once the dialog is open.
        app.server.admin.send("u1", "BGD", new JSONObject().put("PairId", 7).put("Master", false));
        assertTrue(AppTestSupport.waitFor(() -> VideoChatInteractor.Companion.shared().getMessagingState().isDialogOpened));
        assertEquals("ZZ", VideoChatInteractor.Companion.shared().getPartnerCountry());
    }
}

/*
 * Drives the app against AppTestSupport's local server and checks the frames the app sends when
 * the server's admin pushes requests. Each frame is a three-letter code followed by a JSON object,
 * and reply waits for the first received frame with a given code and parses the rest. start
 * launches MainActivity and waits until "1 users online" shows before a test sends admin commands.
 * tearDown closes the PartnerClient, if a test made one, before stopping the app.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import localserver.Admin;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
    private AppTestSupport app;
    private Admin admin;
    private PartnerClient partner;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
        admin = app.server.admin;
    }

    @After
    public void tearDown() throws Exception {
        if (partner != null) partner.close();
        app.stop();
    }

    private void start() {
        activity = app.start();
        // The update test skips this wait, because that login never reaches this view.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "1 users online")));
    }

    private JSONObject reply(String code) throws Exception {
        // Failing here gives a clear assertion error instead of the NoSuchElementException that
        // findFirst().get() would throw on no match.
        assertTrue(AppTestSupport.waitFor(() -> app.server.receivedFrames().stream().anyMatch(f -> f.startsWith(code))));
        // Takes the earliest matching frame, so a code sent twice yields its first payload.
        String frame = app.server.receivedFrames().stream().filter(f -> f.startsWith(code)).findFirst().get();
        // Drops the three-letter code, e.g. "GEP{...}" becomes "{...}".
        return new JSONObject(frame.substring(3));
    }

    @Test
    public void ownScreenshotIsSentWithItsFaceDataAndTheStreamSize() throws Exception {
        start();
        partner = new PartnerClient(app.server);
        partner.connect();
        AppTestSupport.tap(activity, "Start");
        // After the user taps Start, the partner's NXT and the wait for BGD pair the two clients,
        // so a picture of the call can be asked for.
        partner.send("NXT", new JSONObject());
        partner.waitFrame("BGD");
        // The request goes to user u1, the app, and asks for face data along with the picture.
        admin.send("u1", "GEP", new JSONObject().put("GetFaceData", true));
        JSONObject response = reply("GEP");
        // Only checks that a picture string of some size came back.
        assertTrue(response.getString("Pic").length() > 100);
        // The camera's frame is lit all over: one face, the whole picture, PicWidth (160) wide.
        JSONObject face = response.getJSONArray("FaceData").getJSONObject(0);
        assertEquals(160, face.getInt("W"));
        assertEquals(0, face.getInt("X"));
        // The app also sends a UED frame whose outputStreamSettings width must equal MAX_CAM_W.
        JSONObject size = reply("UED").getJSONObject("outputStreamSettings");
        assertEquals(PublicHeaderDef.MAX_CAM_W, size.getInt("width"));
    }

    @Test
    public void adminOfferIsAnsweredAndTheIceGoesOutAsOic() throws Exception {
        start();
        // OBS opens the exchange under Id 7; the OWD offer uses the same Id, and the app's answer
        // and ICE candidates must echo it.
        admin.send("u1", "OBS", new JSONObject().put("Id", 7));
        // A minimal SDP offer with one recvonly video section; SDP lines end in CRLF.
        String offer = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:0\r\na=recvonly\r\n";
        JSONObject description = new JSONObject().put("sdp", offer).put("type", "offer");
        admin.send("u1", "OWD", new JSONObject().put("Data", new JSONObject().put("hasStream", false)
                .put("description", description)).put("Id", 7));
        JSONObject answer = reply("OWD");
        assertEquals(7, answer.getLong("Id"));
        assertEquals("answer", answer.getJSONObject("Data").getJSONObject("description").getString("type"));
        JSONObject ice = reply("OIC");
        assertEquals(7, ice.getLong("Id"));
        // A candidate in SDP attribute form begins with "candidate:".
        assertTrue(ice.getJSONObject("Data").getString("candidate").startsWith("candidate:"));
    }

    @Test
    public void noFaceStopsTheSearchAndAsksWhetherTheUserIsThere() throws Exception {
        start();
        AppTestSupport.tap(activity, "Start");
        admin.send("u1", "NTF", new JSONObject());
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "Are you there?")));
        AppTestSupport.draw(activity);
        // After NTF, the app reports with an empty DEA frame.
        assertTrue(AppTestSupport.waitFor(() -> app.server.receivedFrames().contains("DEA{}")));
        AppTestSupport.tap(activity, "I am here");
        // Answering the prompt closes it and brings the Start button back.
        assertFalse(AppTestSupport.shows(activity, "Are you there?"));
        assertTrue(AppTestSupport.shows(activity, "Start"));
    }

    @Test
    public void loginAskingForANewerVersionShowsTheUpdateView() {
        admin.updateViewPosition = PublicHeaderDef.AppUpdatePosition.UPDATE_AT_START_WITH_VERSION;
        // A minimum version of Integer.MAX_VALUE is above any installed version code, so the
        // update view must show.
        admin.minVersionCode = Integer.MAX_VALUE;
        activity = app.start();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "A new version of the app is required")));
        // No frames reached the server, so the app stopped at the update view before sending
        // anything.
        assertTrue(app.server.receivedFrames().isEmpty());
        AppTestSupport.draw(activity);
        AppTestSupport.tap(activity, "Update");
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        // Update opens the store page for this package through the market scheme.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}

/*
 * End-to-end Robolectric tests of the app's connection to a LocalServer through AppTestSupport,
 * each with a fresh server that is stopped afterwards. They cover a first session logging in and a
 * relaunch logging in again with the stored identity. They repeat that with the OkHttp workers and
 * check their User-Agent. They also cover a sign-in requirement reaching the login state before
 * any chat frame, a dropped connection with its reconnect, and the chat server refusing a login
 * after a search started.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanritia.VideoChatInteractor;
import com.syvitra.SharedPreferencesManager;
import com.utils.URLUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import localserver.Waiting;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Shared by the default and the OkHttp test, so both socket paths go through the same checks.
     */
    private void registersLogsInAndShowsOnline() {
        MainActivity activity = app.start();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "1 users online")));
        List<String> frames = app.server.receivedFrames();
        // The first chat frame is a LOG whose JSON begins with UserId u1, and the frame itself is
        // the failure message.
        assertTrue(frames.get(0), frames.get(0).startsWith("LOG{\"UserId\":\"u1\""));
        // The identity was stored: the next session logs in with it instead of registering.
        app.controller.destroy();
        MainActivity second = app.start();
        // Waits for a second received frame, the one from the relaunched activity.
        assertTrue(AppTestSupport.waitFor(() -> app.server.receivedFrames().size() == 2));
        assertTrue(app.server.receivedFrames().get(1).startsWith("LOG{\"UserId\":\"u1\""));
        // Only the label is required here, not a particular count.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(second, "users online")));
    }

    @Test
    public void firstRunRegistersLogsInAndShowsOnlineCount() {
        registersLogsInAndShowsOnline();
    }

    @Test
    public void okHttpWorkersDoTheSame() {
        // The preference is stored before start, so it is in place when the app launches.
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).storeIsUseOkHttp(true);
        registersLogsInAndShowsOnline();
        // The registration and the logins go through the client with the app's User-Agent.
        assertEquals(3, app.server.lobbyUserAgents.size());
        // Each User-Agent must equal the header built with okHttp true, the form that ends in
        // "okhttp".
        for (String userAgent : app.server.lobbyUserAgents) assertEquals(URLUtils.buildSocketHeader(true), userAgent);
    }

    @Test
    public void signInRequiredReachesTheLoginViewHandler() {
        // Set before start, so the very first session already meets the requirement.
        app.server.settings.signInRequired = true;
        app.start();
        VideoChatInteractor interactor = VideoChatInteractor.Companion.shared();
        assertTrue(AppTestSupport.waitFor(() ->
                interactor.getSocialLoginSate() == VideoChatInteractor.SocialLoginState.RequireLoggedIn.getValue()));
        // No frames at all are received, so nothing reached the chat socket while sign-in was
        // required.
        assertTrue(app.server.receivedFrames().isEmpty());
    }

    @Test
    public void droppedConnectionShowsNoConnectionAndLogsInAgain() {
        MainActivity activity = app.start();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "1 users online")));
        // After the drop, the screen must show the offline text, then a second LOG frame must
        // arrive, then the count must come back.
        app.server.dropChatConnections();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "No active internet connection")));
        assertTrue(AppTestSupport.waitFor(() -> app.server.receivedFrames().size() == 2));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "1 users online")));
        // The server counts exactly one user online after the reconnect.
        assertEquals(1, app.server.onlineCount());
    }

    /**
     * Shared by both socket paths; it declares throws because of JSONObject.put.
     */
    private void chatServerRefusesTheLogin() throws Exception {
        MainActivity activity = app.start();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "1 users online")));
        // Tapping Start makes the app send a search, seen as an NXT frame.
        AppTestSupport.tap(activity, "Start");
        assertTrue(AppTestSupport.waitFor(() -> app.server.receivedFrames().stream().anyMatch(f -> f.startsWith("NXT"))));
        // The admin channel sends u1 an LGR with Result 5, after which the sign-in view must
        // appear.
        app.server.admin.send("u1", "LGR", new JSONObject().put("Result", 5));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "Sign in with Facebook")));
        // A refused login is no login: no search goes out after it.
        Waiting.waitFor(() -> false, 500);
        // Exactly one NXT is counted, the one sent before the refusal.
        assertEquals(1, app.server.receivedFrames().stream().filter(f -> f.startsWith("NXT")).count());
    }

    @Test
    public void signInRequiredByTheChatServerStopsTheLogin() throws Exception {
        chatServerRefusesTheLogin();
    }

    @Test
    public void okHttpSignInRequiredByTheChatServerStopsTheLogin() throws Exception {
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).storeIsUseOkHttp(true);
        chatServerRefusesTheLogin();
    }
}

/*
 * Exercises moderation against the local server. A report is made from the CONNECTED line of the
 * chat list, first declined with NO and then confirmed with YES, and must reach the server with
 * the partner's pictures. Bans put on "u1" show a view with the reason after the chat connections
 * drop, and end either by a paid unban or by the countdown running out, after which the app is
 * online again. A last test shows the ban view after a report whose only picture is an empty
 * string.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.chat.ruletka.infos.ChatMessageInfo;
import com.chat.ruletka.layouts.ListViewWithGradientTransparent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import localserver.Waiting;

@RunWith(RobolectricTestRunner.class)
public class ReportBanTest {
    private AppTestSupport app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
        activity = app.start();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "1 users online")));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Clicks every CONNECTED system line in the chat list, then pauses 300 ms with a wait whose
     * condition is never true, so the dialog can appear.
     */
    private void tapConnectedLine() {
        ListView list = (ListView) AppTestSupport.findView(activity.getWindow().getDecorView(), v -> v instanceof ListViewWithGradientTransparent);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ChatMessageInfo) list.getAdapter().getItem(i)).sysType == PublicHeaderDef.SysMess.CONNECTED) list.performItemClick(null, i, i);
        }
        Waiting.waitFor(() -> false, 300);
    }

    @Test
    public void reportSendsThePartnersPicturesAndTheSearchGoesOn() throws Exception {
        PartnerClient partner = new PartnerClient(app.server);
        partner.connect();
        AppTestSupport.tap(activity, "Start");
        partner.send("NXT", new JSONObject());
        partner.waitFrame("BGD");
        assertTrue(AppTestSupport.waitFor(() -> activity.firstRemoteFrameIsAdded));

        tapConnectedLine();
        // Declining closes the dialog, so "YES" must no longer show.
        AppTestSupport.tap(activity, "NO");
        assertFalse(AppTestSupport.shows(activity, "YES"));
        tapConnectedLine();
        AppTestSupport.tap(activity, "YES");
        // The report names "u2", the partner, and carries at least two pictures.
        assertTrue(AppTestSupport.waitFor(() -> app.server.moderation.reports.size() == 1));
        JSONObject report = app.server.moderation.reports.get(0);
        assertEquals("u2", report.getString("Reported"));
        assertTrue(report.getJSONArray("Pics").length() >= 2);
        // REN: the reported partner is left and the next search goes out.
        partner.waitFrame("END");
        assertTrue(AppTestSupport.waitFor(() ->
                app.server.receivedFrames().stream().filter(f -> f.startsWith("NXT{\"Country")).count() == 2));
        partner.close();
    }

    @Test
    public void banShowsItsViewUntilPaidUnbanAndLogsInAgain() throws Exception {
        // The ban is put on "u1", then the chat connections are dropped; the ban view and its
        // reason must then show.
        app.server.moderation.ban("u1", 1, 3600);
        app.server.dropChatConnections();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "REMOVE BAN")));
        assertTrue(AppTestSupport.shows(activity, "Reason: Nudity"));

        AppTestSupport.tap(activity, "REMOVE BAN");
        // A full second passes with a never-true wait; the first purchase is not completed, so the
        // ban view stays.
        Waiting.waitFor(() -> false, 1000);
        assertTrue(AppTestSupport.shows(activity, "REMOVE BAN"));
        // The unpaid purchase leaves the pending-purchase reminder.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()
                .stream().anyMatch(alarm -> Shadows.shadowOf(alarm.operation).getRequestCode() == 10003));

        // The next purchase now completes with OK, so the second tap lifts the ban.
        BillingClient.setPurchaseResultForTests(BillingClient.BillingResponseCode.OK);
        AppTestSupport.tap(activity, "REMOVE BAN");
        assertTrue(AppTestSupport.waitFor(() -> !AppTestSupport.shows(activity, "REMOVE BAN")));
        // The app logs in again: the server counts one user online and the screen shows it.
        assertTrue(AppTestSupport.waitFor(() -> app.server.onlineCount() == 1 && AppTestSupport.shows(activity, "1 users online")));
    }

    @Test
    public void banCountdownEndLogsInAgain() throws Exception {
        // A short ban: the view must appear and then vanish by itself, after which the app is
        // online again.
        app.server.moderation.ban("u1", 1, 3);
        app.server.dropChatConnections();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "REMOVE BAN")));
        assertTrue(AppTestSupport.waitFor(() -> !AppTestSupport.shows(activity, "REMOVE BAN")));
        assertTrue(AppTestSupport.waitFor(() -> app.server.onlineCount() == 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as a device does
    public void banWithAnEmptyPictureShowsItsView() throws Exception {
        PartnerClient partner = new PartnerClient(app.server);
        partner.connect();
        AppTestSupport.tap(activity, "Start");
        partner.send("NXT", new JSONObject());
        partner.waitFrame("BGD");
        // The partner reports the app with a single empty picture string; once REN arrives it
        // leaves, and the later ban must still show its view.
        partner.send("REP", new JSONObject().put("PairId", partner.pairId).put("Pics", new JSONArray().put("")));
        partner.waitFrame("REN");
        partner.close();
        app.server.moderation.ban("u1", 1, 3600);
        app.server.dropChatConnections();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "REMOVE BAN")));
    }
}

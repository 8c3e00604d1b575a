/*
 * Checks how a paired partner's chat lines are translated. setUp starts the app, waits for "1
 * users online", connects a PartnerClient and puts a "de" language for u2 in the server's
 * settings. partnerSaysWithSwitch sets the translate switch, pairs the two clients, and sends a
 * CHT line once the first remote frame is added. A translated line shows the text, a newline,
 * "[en]" and the translation, and lastLine reads the chat list's last item to check its
 * translation state. Later tests clear the token, or point TranslationService.uri at a non-XML
 * route or a closed port, to get NOT_TRANSLATED.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;

import com.chat.ruletka.infos.ChatMessageInfo;
import com.chat.ruletka.layouts.ListViewWithGradientTransparent;

import com.services.TranslationService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import localserver.Waiting;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    private AppTestSupport app;
    private PartnerClient partner;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
        activity = app.start();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "1 users online")));
        partner = new PartnerClient(app.server);
        partner.connect();
        app.server.settings.languages.put("u2", "de");
    }

    @After
    public void tearDown() throws Exception {
        partner.close();
        app.stop();
    }

    /** Sets the settings list's translate switch, then pairs with the partner, who sends the text. */
    private void partnerSaysWithSwitch(boolean on, String text) throws Exception {
        // Takes the first Switch in the view tree as the translate switch.
        Switch toggle = (Switch) AppTestSupport.findView(activity.getWindow().getDecorView(), v -> v instanceof Switch);
        toggle.setChecked(on);
        AppTestSupport.tap(activity, "Start");
        partner.send("NXT", new JSONObject());
        partner.waitFrame("BGD");
        // The CHT is sent only after the first remote frame is added, so it arrives inside an
        // active pairing.
        assertTrue(AppTestSupport.waitFor(() -> activity.firstRemoteFrameIsAdded));
        partner.send("CHT", new JSONObject().put("Text", text).put("PairId", partner.pairId));
    }

    private ChatMessageInfo lastLine() {
        ListView list = (ListView) AppTestSupport.findView(activity.getWindow().getDecorView(), v -> v instanceof ListViewWithGradientTransparent);
        // The last adapter item is the newest line; this assumes the list is not empty.
        return (ChatMessageInfo) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    @Test
    public void switchOnShowsThePartnersTextWithItsTranslation() throws Exception {
        partnerSaysWithSwitch(true, "Hallo");
        // The local translator here gives back the same text, so the translation reads "Hallo"
        // too.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "Hallo\n[en] Hallo")));
    }

    @Test
    public void switchOffShowsTheTextAsSent() throws Exception {
        partnerSaysWithSwitch(false, "Hallo");
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "Hallo")));
        // The condition is never true, so this is a 1 s pause that gives a late translation time
        // to show before the negative check.
        Waiting.waitFor(() -> false, 1000);
        assertFalse(AppTestSupport.shows(activity, "[en] Hallo"));
    }

    @Test
    public void withoutTokenTheTextStaysUntranslated() throws Exception {
        partnerSaysWithSwitch(true, "Hallo");
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "[en] Hallo")));
        // Cleared only after the first line has been translated, so the next line tests the
        // missing token alone.
        TranslationService.getSharedInstance().setMicrosoftToken(null);
        partner.send("CHT", new JSONObject().put("Text", "Tschüss").put("PairId", partner.pairId));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "Tschüss")));
        assertEquals(PublicHeaderDef.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED, lastLine().state);
        assertFalse(AppTestSupport.shows(activity, "[en] Tschüss"));
    }

    @Test
    public void slowTranslationShowsWaitingThenTheTranslation() throws Exception {
        // 1500 ms is well past the 500 ms after which a pending request shows WAITING.
        app.server.translator.delayMs = 1500;
        partnerSaysWithSwitch(true, "Guten Tag");
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "Guten Tag")));
        // Moves the main looper's clock 600 ms ahead, past the 500 ms mark, while the 1500 ms
        // reply is still pending, so the line must be in WAITING.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(PublicHeaderDef.MESSAGE_TRANSLATION_STATE.WAITING, lastLine().state);
        assertFalse(AppTestSupport.shows(activity, "[en] Guten Tag"));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "Guten Tag\n[en] Guten Tag")));
    }

    @Test
    public void replyThatIsNotXmlLeavesTheTextUntranslated() throws Exception {
        // A 200 status with a plain-text body, so only parsing the reply fails, and that text must
        // not reach the chat.
        app.server.route("/busy", exchange -> {
            byte[] body = "Service unavailable".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        TranslationService.uri = app.server.httpUrl() + "/busy";
        partnerSaysWithSwitch(true, "Wie geht's?");
        assertTrue(AppTestSupport.waitFor(() -> lastLine().state == PublicHeaderDef.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED));
        assertTrue(AppTestSupport.shows(activity, "Wie geht's?"));
        assertFalse(AppTestSupport.shows(activity, "Service unavailable"));
    }

    @Test
    public void unreachableTranslatorLeavesTheTextUntranslated() throws Exception {
        int closedPort;
        // Opening and closing a socket on port 0 gives a port that was just free and has no
        // listener, so the request's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TranslationService.uri = "http://127.0.0.1:" + closedPort + "/translate";
        partnerSaysWithSwitch(true, "Bis bald");
        assertTrue(AppTestSupport.waitFor(() -> lastLine().state == PublicHeaderDef.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED));
        // Past the 500 ms after which an unanswered request shows the waiting state.
        Waiting.waitFor(() -> false, 1000);
        // After the failure, the state stays NOT_TRANSLATED even past the waiting timer.
        assertEquals(PublicHeaderDef.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED, lastLine().state);
    }
}

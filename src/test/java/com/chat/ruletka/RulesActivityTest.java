/*
 * Checks the rules screen. Each test makes RulesActivity fetch its rules and idles the main looper
 * until the spinner hides or an error is logged. It then reads the HTML last handed to the
 * screen's WebView. Two tests point the static PublicHeaderDef.API_CHAT_RULES at a local
 * HttpServer's /rules path through serve, and stop puts back the saved address after each test.
 * The first test instead uses the app's own local server started by AppTestSupport, and opens the
 * screen from the chat list's first line.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.chat.ruletka.layouts.ListViewWithGradientTransparent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RulesActivityTest {
    /**
     * Read when the test instance is built, before serve can change the static, so stop can
     * restore the address this test started with.
     */
    private final String defaultUrl = PublicHeaderDef.API_CHAT_RULES;
    private HttpServer server;

    private void serve(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from getAddress when
        // the URL is built, so no fixed port is needed.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rules", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length passed is the byte count of the UTF-8 body, which sendResponseHeaders
            // sends as a fixed Content-Length.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Built after start, so getAddress reports the bound port; the activity reads this static
        // when it fetches, so serve must run before the activity is built.
        PublicHeaderDef.API_CHAT_RULES = "http://127.0.0.1:" + server.getAddress().getPort() + "/rules";
    }

    @After
    public void stop() {
        PublicHeaderDef.API_CHAT_RULES = defaultUrl;
        // Server is null in the test that never calls serve.
        if (server != null) server.stop(0);
    }

    /**
     * Up to 500 rounds of a 10 ms sleep, about 5 seconds, running queued main-thread tasks each
     * round so posted replies are handled; the final assert fails the test if the condition never
     * held.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String page(RulesActivity activity) {
        // Relies on the layout: the root frame's child 0 is the WebView and child 1 the spinner.
        return shadowOf((WebView) content(activity).getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    private static FrameLayout content(RulesActivity activity) {
        // The content frame's first child is the activity's own root FrameLayout.
        return (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void welcomeLineOpensTheRulesFromTheService() throws Exception {
        AppTestSupport app = new AppTestSupport();
        try {
            MainActivity main = app.start();
            ListView chat = (ListView) AppTestSupport.findView(main.getWindow().getDecorView(), v -> v instanceof ListViewWithGradientTransparent);
            // Position 0 is the welcome line; the click is expected to start an activity for a
            // result, and that intent is reused below so RulesActivity gets the same extras.
            chat.performItemClick(null, 0, 0);
            Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
            RulesActivity activity = Robolectric.buildActivity(RulesActivity.class, opened).setup().get();
            ProgressBar spinner = (ProgressBar) content(activity).getChildAt(1);
            // The spinner turning INVISIBLE marks the reply as handled and the page as loaded.
            idleUntil(() -> spinner.getVisibility() == View.INVISIBLE);

            String html = page(activity);
            assertTrue(html, html.contains("<body>\n<ol><li>Be polite in Ruletka</li><li>Language: en</li></ol></body>"));
            assertTrue(html, html.contains("margin:0;\n    font-family: MyFont;"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void rulesKeepTheirNonLatinLetters() throws Exception {
        serve(200, "{\"text\": \"\\u041f\\u0440\\u0430\\u0432\\u0438\\u043b\\u0430 \\u00e9\"}");
        RulesActivity activity = Robolectric.buildActivity(RulesActivity.class).setup().get();
        ProgressBar spinner = (ProgressBar) content(activity).getChildAt(1);
        idleUntil(() -> spinner.getVisibility() == View.INVISIBLE);

        assertTrue(page(activity), page(activity).contains("<body>\n\u041f\u0440\u0430\u0432\u0438\u043b\u0430 \u00e9</body>"));
    }

    @Test
    public void failedReplyKeepsTheSpinnerAndAnEmptyPage() throws Exception {
        serve(500, "{}");
        RulesActivity activity = Robolectric.buildActivity(RulesActivity.class).setup().get();
        // A 500 reply leaves the spinner alone, so the test instead waits for a log line under tag
        // logapp1 that mentions ServerError.
        idleUntil(() -> ShadowLog.getLogsForTag("logapp1").stream().anyMatch(l -> l.msg.contains("ServerError")));

        // Child 1 is the spinner; it stays VISIBLE and the page body stays empty after the
        // failure.
        assertEquals(View.VISIBLE, content(activity).getChildAt(1).getVisibility());
        assertTrue(page(activity).contains("<body>\n</body>"));
    }
}

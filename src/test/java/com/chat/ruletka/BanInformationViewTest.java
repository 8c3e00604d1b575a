/*
 * Robolectric tests of BanInformationView in a plain activity, fed a ban JSON with Duration in
 * seconds, BanId and Reason. The first test checks the labelled texts, and that the countdown, run
 * on the main looper's clock, reaches 00:00:00 and calls endBan exactly once. The second checks
 * that a reason code without a known text still lets the view show the ban ID.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.chat.ruletka.layouts.BanInformationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BanInformationViewTest {
    /**
     * Collects every TextView text depth-first whether visible or not, unlike
     * AppTestSupport.texts.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    @Test
    public void countdownShowsRemainingTimeAndEndsTheBan() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An array, so the anonymous callback can count endBan calls.
        final int[] ended = {0};
        // 3725 s is 1 h 2 min 5 s, which gives the 01:02:0x pattern checked below.
        JSONObject ban = new JSONObject().put("Duration", 3725).put("BanId", "77").put("Reason", 1);
        BanInformationView view = new BanInformationView(activity, activity, ban, new BanInformationView.BanInteface() {
            @Override public void removeBanClick() { }
            @Override public void endBan() { ended[0]++; }
            @Override public void reasonLinkClick() { }
        });
        activity.setContentView(view);

        // Runs the main-looper tasks that are already due without moving the clock, so the first
        // countdown text is in place.
        ShadowLooper.idleMainLooper();
        List<String> shown = texts(view);
        // 3725 s; a frame or two may pass before the first tick.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("Duration: 01:02:0[45]")));
        assertTrue(shown.contains("ID:77"));
        assertTrue(shown.contains("Reason: Nudity"));
        assertEquals(0, ended[0]);

        // Advancing the paused clock by the whole duration runs every tick due in that span, and
        // the last one shows zero.
        ShadowLooper.idleMainLooper(3725, TimeUnit.SECONDS);
        assertTrue(texts(view).contains("00:00:00"));
        // Exactly one call is asserted, so reaching zero ends the ban only once.
        assertEquals(1, ended[0]);
    }

    @Test
    public void reasonWithoutItsStringStillShowsTheBan() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Reason 99 has no matching string; the test only requires that building the view succeeds
        // and the ID still shows.
        JSONObject ban = new JSONObject().put("Duration", 60).put("BanId", "78").put("Reason", 99);
        BanInformationView view = new BanInformationView(activity, activity, ban, new BanInformationView.BanInteface() {
            @Override public void removeBanClick() { }
            @Override public void endBan() { }
            @Override public void reasonLinkClick() { }
        });
        activity.setContentView(view);

        assertTrue(texts(view).contains("ID:78"));
    }
}

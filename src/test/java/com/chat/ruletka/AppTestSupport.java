/*
 * Test harness shared by the Robolectric app tests. The constructor starts a LocalServer and
 * points the app at it. start then launches MainActivity through a kept controller, so tests can
 * destroy the activity and launch it again. Static helpers walk the view tree recursively to read
 * visible texts, find views by hint, content description or exact text, tap buttons and force a
 * draw. Waits go through Waiting.waitFor with a timeout.
 */
package com.chat.ruletka;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.Waiting;

/**
 * Starts the local chat service and the app's launcher against it.
 */
class AppTestSupport {
    final LocalServer server;
    ActivityController<MainActivity> controller;

    AppTestSupport() throws Exception {
        server = new LocalServer();
        // This runs in the constructor, before any start, so every activity this harness launches
        // meets this server.
        server.pointApp();
    }

    MainActivity start() {
        // setup() takes the activity through create, start, resume and visible. The controller is
        // kept so tests can destroy the activity and start a fresh one.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Stops the service and lets the app take in the closed sockets before the next test. */
    void stop() throws InterruptedException {
        server.stop();
        // A condition that never holds makes waitFor wait out its whole timeout, which gives a
        // fixed pause.
        Waiting.waitFor(() -> false, 1000);
    }

    static boolean waitFor(BooleanSupplier condition) {
        return Waiting.waitFor(condition, 30000);
    }

    /** Draws the window into a bitmap, as the screen would. */
    static void draw(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws when the decor view has zero width or height, so the window
        // must already be laid out.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Texts of the visible text views under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    static boolean shows(MainActivity activity, String text) {
        // This is a substring match, so "users online" is found in "1 users online".
        for (String shown : texts(activity.getWindow().getDecorView())) if (shown.contains(text)) return true;
        return false;
    }

    static View findByHint(View view, String hint) {
        // A null hint counts as an empty string, so asking for an empty hint also matches text
        // views that have none.
        return findView(view, v -> v instanceof TextView && hint.contentEquals(((TextView) v).getHint() == null ? "" : ((TextView) v).getHint()));
    }

    static View findByDescription(View view, String description) {
        // A missing description counts as empty, so findByDescription(view, "") returns the root
        // itself when it has no description.
        return findView(view, v -> description.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()));
    }

    /**
     * Searches depth-first, testing the view before its children, and the first match in child
     * order wins. Unlike find, hidden views are searched too.
     */
    static View findView(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Finds the visible text view showing exactly this text. */
    static TextView find(View view, String text) {
        // A view that is not VISIBLE ends the search of its whole subtree, so nothing under an
        // invisible or gone parent is found.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the older kind of button that shows this text. */
    static void tap(MainActivity activity, String text) {
        TextView label = find(activity.getWindow().getDecorView(), text);
        // The failure message lists every visible text, so a failing test shows what the screen
        // held instead.
        if (label == null) throw new AssertionError("no " + text + " in " + texts(activity.getWindow().getDecorView()));
        ((View) label.getParent()).performClick();
        // The same fixed pause as in stop, giving the click's work time to run before the caller
        // checks the screen.
        Waiting.waitFor(() -> false, 300);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Texts come out in depth-first tree order, and an invisible view drops its whole subtree.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}

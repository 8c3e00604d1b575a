/*
 * Checks the sign-in screen shown when the local server's settings require sign-in; setUp starts
 * the app and waits for the Facebook button's label. Facebook login here comes from the
 * LoginManager stub, which answers on the main looper with a token built from the package name and
 * permissions, or with an error the test asked for. tearDown clears the VideoChatData kept in the
 * application, so a saved session does not leak into the next test.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.login.LoginManager;
import com.lanritia.VideoChatData;
import com.model.uimodels.webInfoModel.WebInfoModel;
import com.syvitra.SharedPreferencesManager;
import com.ui.view.socialLogin.SocialLoginView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.Waiting;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppTestSupport app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
        // Must be set before app.start, so the first login asks for sign-in.
        app.server.settings.signInRequired = true;
        activity = app.start();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "Sign in with Facebook")));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
        VideoChatData.INSTANCE.clear(RuntimeEnvironment.getApplication());
    }

    /**
     * Depth-first search of the view tree; returns the first SocialLoginView found, or null if
     * there is none.
     */
    private static SocialLoginView loginView(View view) {
        if (view instanceof SocialLoginView) return (SocialLoginView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SocialLoginView found = loginView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void facebookSignInSavesTheSessionAndLogsIn() {
        SocialLoginView view = loginView(activity.getWindow().getDecorView());
        assertTrue(AppTestSupport.shows(activity, "Sign in with VK"));
        // The agreement switch gates both sign-in buttons: off makes neither clickable, on makes
        // both clickable.
        view.agreementSwitch.setChecked(false);
        assertFalse(view.facebookButton.isClickable() || view.vkButton.isClickable());
        view.agreementSwitch.setChecked(true);
        assertTrue(view.facebookButton.isClickable() && view.vkButton.isClickable());

        // The agreement's privacy link opens that page.
        ClickableSpan[] links = ((Spanned) view.agreementTextView.getText()).getSpans(0, view.agreementTextView.length(), ClickableSpan.class);
        // Index 1 is taken as the privacy link; the requestPage check below confirms it.
        links[1].onClick(view.agreementTextView);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("privacy", ((WebInfoModel) page.getParcelableExtra("webInfo")).requestPage);

        view.facebookButton.performClick();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shows(activity, "1 users online")));
        assertFalse(AppTestSupport.shows(activity, "Sign in with Facebook"));
        assertNotNull(new SharedPreferencesManager(activity).fetchSocialLoginString());
        // The token matches the stub's "fb-" + package + "-" + permissions joined by "+", so
        // public_profile is the only permission asked.
        assertTrue(VideoChatData.INSTANCE.getVideoChatDataStr().contains("fb-com.chat.ruletka-public_profile"));
        assertEquals(1, app.server.onlineCount());
    }

    @Test
    public void failedSignInKeepsTheView() {
        SocialLoginView view = loginView(activity.getWindow().getDecorView());
        // The stub clears the error when the next login reads it, so only this click fails.
        LoginManager.Companion.getInstance().failNextLogIn("denied");
        view.facebookButton.performClick();
        // The condition is never true, so this serves as a 500 ms pause for the posted error to
        // arrive; the result is ignored.
        Waiting.waitFor(() -> false, 500);
        assertTrue(AppTestSupport.shows(activity, "Sign in with Facebook"));
        assertTrue(view.facebookButton.isClickable());
        assertEquals(null, VideoChatData.INSTANCE.getToken());
        // No frames, since a failed sign-in never logs in to the server.
        assertTrue(app.server.receivedFrames().isEmpty());
    }
}

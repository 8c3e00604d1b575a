/*
 * Receives the result of a Facebook or VK sign-in and hands it to the view's social login handler.
 * On success the token becomes a single access_token parameter sent on the matching route (FB or
 * VK). A cancel or an error calls fail instead, with the fixed text "cancelled" or the exception's
 * message. LoginClickListener passes a new instance to VK.login.
 */
package login;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.telbelia.socialNetwork.apiWorkers.SocialURL;
import com.ui.view.socialLogin.SocialLoginView;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;

import java.util.Collections;

/**
 * Answer of the Facebook or VK login: its token goes to the service for a session.
 */
public final class LoginCallback implements FacebookCallback<LoginResult>, VKAuthCallback {
    private final SocialLoginView view;

    public LoginCallback(SocialLoginView view) {
        this.view = view;
    }

    @Override
    public void onSuccess(LoginResult result) {
        view.socialLoginHandler.login(SocialURL.FB, Collections.singletonMap("access_token", result.getAccessToken().getToken()));
    }

    @Override
    public void onCancel() {
        view.socialLoginHandler.fail("cancelled");
    }

    @Override
    public void onError(FacebookException error) {
        // getMessage() may return null, and fail passes the message to onLoginFail as it is.
        view.socialLoginHandler.fail(error.getMessage());
    }

    @Override
    public void onLogin(VKAccessToken token) {
        view.socialLoginHandler.login(SocialURL.VK, Collections.singletonMap("access_token", token.getAccessToken()));
    }
}

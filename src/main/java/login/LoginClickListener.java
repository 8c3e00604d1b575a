package login;

import android.app.Activity;
import android.view.View;

import com.facebook.login.LoginManager;
import com.lanritia.VideoChatInteractor;
import com.services.SocialPermissionsModel;
import com.ui.buttons.BorderedButtonLayout;
import com.ui.view.socialLogin.SocialLoginView;
import com.vk.api.sdk.VK;

/**
 * Click of a sign-in button; the id picks the network (0: Facebook, 1: VK). The button shows its
 * progress while the login runs, with the permissions of the remote config.
 */
public final class LoginClickListener implements View.OnClickListener {
    private final SocialLoginView view;
    private final int id;

    public LoginClickListener(SocialLoginView view, int id) {
        this.view = view;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) view.getContext();
        SocialPermissionsModel permissions = VideoChatInteractor.Companion.shared().getConfigModel().getSocialPermissions();
        BorderedButtonLayout button = id == 0 ? view.facebookButton : view.vkButton;
        view.inProgress = true;
        button.inProgress = true;
        button.refreshLayout();
        if (id == 0) {
            LoginManager.Companion.getInstance().logInWithReadPermissions(activity, permissions.getFb());
        } else {
            VK.login(activity, permissions.getVk(), new LoginCallback(view));
        }
    }
}

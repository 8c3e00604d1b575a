package login;

import com.telbelia.socialNetwork.SocialLoginManager;
import com.telbelia.socialNetwork.apiWorkers.SocialURL;
import com.ui.view.socialLogin.SocialLoginView;

import java.util.Map;

import kotlin.Unit;

/**
 * Sends a social network's token to the service; the session answer is saved (VideoChatData) and
 * goes to the view's login handler.
 */
public final class SocialLoginHandler {
    private final SocialLoginView view;

    public SocialLoginHandler(SocialLoginView view) {
        this.view = view;
    }

    public void login(SocialURL route, Map<String, Object> parameters) {
        new SocialLoginManager().loginViaSocialNetworkAndSaveUser(view.getContext(), parameters, route, (data, error, cached) -> {
            if (error == null && data != null) {
                view.inProgress = false;
                view.loginHandler.onLoginSuccess();
            } else {
                fail(String.valueOf(error));
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * The view stays, its buttons ready again.
     */
    public void fail(String message) {
        view.inProgress = false;
        view.setButtonsEnabled(view.agreementSwitch.isChecked());
        view.loginHandler.onLoginFail(message);
    }
}

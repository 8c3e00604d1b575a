package login;

import com.ui.view.socialLogin.SocialLoginView;

import java.util.TimerTask;

/**
 * Every 2 s while the view is shown, the counter takes the last online count.
 */
public final class OnlineTimerTask extends TimerTask {
    private final SocialLoginView view;

    public OnlineTimerTask(SocialLoginView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.post(() -> {
            if (view.onlineUsersView == null || !view.isAttachedToWindow()) return;
            view.onlineUsersView.setOnline(view.lastOnline);
            view.restartOnlineTimer();
        });
    }
}

package login;

/**
 * The screen's side of a sign-in: the session is saved, or the sign-in failed and the view stays.
 */
public interface LoginHandler {
    void onLoginSuccess();

    void onLoginFail(String message);
}

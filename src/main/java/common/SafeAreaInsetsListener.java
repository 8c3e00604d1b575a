package common;

import android.view.View;
import android.view.WindowInsets;

/**
 * Window-insets handler of a view; the id picks what it does (2: a header pads its top by the
 * status bar, 3: the sign-in view pads by the system bars).
 */
public final class SafeAreaInsetsListener implements View.OnApplyWindowInsetsListener {
    private final View owner;
    private final int id;

    public SafeAreaInsetsListener(View owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        switch (id) {
            case 2:
                owner.setPadding(owner.getPaddingLeft(), insets.getSystemWindowInsetTop(), owner.getPaddingRight(), owner.getPaddingBottom());
                break;
            case 3:
                owner.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                break;
            default:
                break;
        }
        return insets;
    }
}

package listeners;

import com.ui.buttons.BorderedButtonLayout;

/**
 * Deferred layout step of a BorderedButtonLayout; the id picks it (0: lay out again after the
 * current pass, 1: update the layout before the next draw).
 */
public final class BorderedButtonLayoutAction implements Runnable {
    private final BorderedButtonLayout button;
    private final int id;

    public BorderedButtonLayoutAction(BorderedButtonLayout button, int id) {
        this.button = button;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 0:
                button.requestLayout();
                break;
            case 1:
                button.updateLayout();
                break;
            default:
                break;
        }
    }
}

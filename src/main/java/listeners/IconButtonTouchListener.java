package listeners;

import android.view.MotionEvent;
import android.view.View;

import com.ui.buttons.IconButton;

/**
 * Press feedback of an IconButton: the icon dims while touched. The touch is not consumed, so
 * the button's click listener still runs.
 */
public final class IconButtonTouchListener implements View.OnTouchListener {
    private final IconButton button;

    public IconButtonTouchListener(IconButton button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                button.getImageView().setAlpha(button.iconAlpha * 0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                button.getImageView().setAlpha(button.iconAlpha);
                break;
            default:
                break;
        }
        return false;
    }
}

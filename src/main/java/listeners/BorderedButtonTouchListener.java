package listeners;

import android.view.MotionEvent;
import android.view.View;

import com.ui.buttons.BorderedButtonLayout;

/**
 * Press feedback of a clickable BorderedButtonLayout: its frame is opaque while touched. The touch
 * is not consumed, so the click listener still runs.
 */
public final class BorderedButtonTouchListener implements View.OnTouchListener {
    private final BorderedButtonLayout button;

    public BorderedButtonTouchListener(BorderedButtonLayout button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!button.isClickable()) return false;
        int action = event.getActionMasked();
        button.findViewById(com.chat.ruletka.R.id.buttonShapeLayout).getBackground()
                .setAlpha(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE ? 255 : 127);
        return false;
    }
}

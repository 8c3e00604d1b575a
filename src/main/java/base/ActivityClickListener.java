package base;

import android.app.Activity;
import android.view.View;

/**
 * Click handler of an activity's buttons; the id picks what it does (2: back, closes the screen).
 */
public final class ActivityClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int id;

    public ActivityClickListener(Activity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        switch (id) {
            case 2:
                activity.finish();
                break;
            default:
                break;
        }
    }
}

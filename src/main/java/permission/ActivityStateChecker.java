package permission;

import android.app.Activity;

/**
 * Whether an activity can still show a dialog.
 */
public class ActivityStateChecker {
    public static boolean isUnavailable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

package permission3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app's page of the system settings, where the user grants what was refused for good.
 */
public final class SettingsLauncher {
    private SettingsLauncher() {
    }

    public static void open(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
        }
    }
}

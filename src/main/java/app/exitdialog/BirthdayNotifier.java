/*
 * Posts one notification with the name from the BirthInfo given to setInfo; tapping it opens the
 * app's launch screen. Call setInfo before show, because show does nothing while the context or
 * the info is null.
 */
package app.exitdialog;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.fortune.model.BirthInfo;
import app.notification.NotificationHelper;

/**
 * Posts the notification of the user's own birthday, opening the app when tapped.
 */
public class BirthdayNotifier {
    private static final int NOTIFY_ID = 20201001;
    private final Context context;
    private BirthInfo info;

    public BirthdayNotifier(Context context) {
        this.context = context;
    }

    public void setInfo(BirthInfo info) {
        this.info = info;
    }

    public void show() {
        if (context == null || info == null) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        // NOTIFY_ID is both the request code and the notification id. With FLAG_UPDATE_CURRENT, a
        // second show updates the existing pending intent instead of adding another.
        PendingIntent pi = PendingIntent.getActivity(context, NOTIFY_ID, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.showNotification(NOTIFY_ID, null, "今天是" + info.getName() + "的生日", "祝生日快乐！", pi);
    }
}

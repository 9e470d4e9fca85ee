/*
 * Turns each received broadcast into an intent for AlertService and passes it on while holding one
 * shared partial wake lock. AlertService calls finishService after handling each start, and that
 * call may release the lock. Both static methods use the same monitor, so creating, acquiring and
 * releasing the lock never overlap.
 */
package com.evtelix.huangli.reminder.alert;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.umeng.umzid.pro.mr;

public class AlertReceiver extends BroadcastReceiver {
    static final Object lock = new Object();
    static PowerManager.WakeLock wakeLock;

    public static void finishService(Service service, int startId) {
        synchronized (lock) {
            try {
                // stopSelfResult returns true only for the newest startId, so the lock stays held
                // while later starts are still queued. The lock is not reference counted, so this
                // single release undoes every earlier acquire.
                if (wakeLock != null && service != null && service.stopSelfResult(startId)) {
                    wakeLock.release();
                }
            } catch (Throwable ignore) {
            }
        }
    }

    public static void startWithWakeLock(Context context, Intent intent) {
        synchronized (lock) {
            try {
                if (wakeLock == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CalStartingAlertService");
                    wakeLock.setReferenceCounted(false);
                }
                wakeLock.acquire();
            } catch (Throwable ignore) {
            }
            // Sits outside the try, so the intent is still passed to mr.b even when getting the
            // wake lock threw.
            mr.b(context, intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // The original action is copied under key_alert_action because AlertService forwards only
        // the extras, and handleAlert switches on that key.
        startWithWakeLock(context, new Intent(context, AlertService.class)
                .putExtras(intent)
                .putExtra("key_alert_action", intent.getAction()));
    }
}

/*
 * Turns incoming broadcasts into starts of AlertService while holding a partial wake lock, so the
 * device stays awake until the service has handled the work. onReceive copies the broadcast's
 * extras and action into the service intent, startAlertService acquires the shared lock before
 * starting the service, and AlertService later calls releaseWakeLock after each message is
 * handled.
 */
package com.ralrazo.reminder.alert;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.navigation.ActivityNavigator;

public class AlertReceiver extends BroadcastReceiver {

    /**
     * Guards creating, acquiring and releasing the shared wake lock across threads.
     */
    public static final Object wakeLockLock = new Object();
    //电源锁
    public static PowerManager.WakeLock wakeLock;

    public AlertReceiver() {
    }

    @Override public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Intent serviceIntent = new Intent(context, AlertService.class);
        serviceIntent.putExtras(intent);
        serviceIntent.putExtra("key_alert_action", intent.getAction());
        startAlertService(context, serviceIntent);
    }

    public static void startAlertService(Context context, Intent intent) {
        synchronized (wakeLockLock) {
            try {
                if (wakeLock == null) {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK, "CalStartingAlertService");
                    // Not reference counted, so one release frees the lock however many starts
                    // acquired it.
                    wakeLock.setReferenceCounted(false);
                }
                wakeLock.acquire();
            } catch (Throwable ignore) {
            }

            // Runs even when acquiring the lock failed, so the alert still goes out without it.
            ActivityNavigator.startService(context, intent);
        }
    }

    public static void releaseWakeLock(Service service, int startId) {
        synchronized (wakeLockLock) {
            try {
                if (wakeLock != null && service != null) {
                    // stopSelfResult is true only when startId is the latest start, so the lock
                    // stays held while newer starts are still queued.
                    if (service.stopSelfResult(startId)) {
                        wakeLock.release();
                    }
                }
            } catch (Throwable ignore) {
            }
        }
    }

}

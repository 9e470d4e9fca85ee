/*
 * Processes alert work on a background HandlerThread, one message at a time. onStartCommand wraps
 * each start's extras and startId in a Message, and MessageHandler passes it to
 * handleAlertMessage. That method shows a reminder notification or refreshes the resident
 * notification, depending on the action, and then schedules the next alarm. After that the handler
 * runs clearAlerts and asks AlertReceiver to release the wake lock for that startId.
 */
package com.ralrazo.reminder.alert;

import analytics.Analytics;

import app.model.flags.NoticeEvent;
import app.navigation.ActivityNavigator;
import app.notification.NotificationHelper;
import app.repeat.EventDao;
import app.repeat.WidgetRefresher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import notifier.AlarmScheduler;
import org.greenrobot.eventbus.EventBus;

import reminder.Reminder;

public class AlertService extends Service {

    public Looper looper;
    public MessageHandler handler;

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        ensureLooperThread();
    }

    @Override public void onDestroy() {
        if (looper != null) {
            looper.quit();
        }
    }

    /**
     * START_REDELIVER_INTENT makes the system restart the service with the last intent if its
     * process is killed before the service stops.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        ensureLooperThread();

        // The startId travels in arg1 so the handler can pass it to releaseWakeLock. A start with
        // no extras, as from launchService, yields a null obj.
        if (intent != null && handler != null) {
            final Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent.getExtras();
            handler.sendMessage(msg);
        }

        return START_REDELIVER_INTENT;
    }

    /**
     * Rebuilds the worker thread when either the handler or the looper is missing. An existing
     * looper without a handler is quit first so no idle thread is left behind.
     */
    public final void ensureLooperThread() {
        if (handler != null && looper != null) {
            return;
        }
        if (looper != null) {
            looper.quit();
            looper = null;
        }
        HandlerThread handlerThread = new HandlerThread("CalAlertService", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        looper = handlerThread.getLooper();
        if (looper != null) {
            handler = new MessageHandler(looper);
        }
    }

    public final class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            AlertService.dispatchMessage(AlertService.this, msg);

            clearAlerts(AlertService.this.getApplicationContext());

            AlertReceiver.releaseWakeLock(AlertService.this, msg.arg1);
        }
    }

    public static void dispatchMessage(AlertService context, Message msg) {
        context.handleAlertMessage(msg);
    }

    /**
     * The do/while(false) block lets a missing bundle or action break out early while still
     * reaching scheduleNext. Every message therefore reschedules alarms, even one with no extras
     * or an unknown action.
     */
    public final void handleAlertMessage(Message msg) {
        do {
            if (msg == null || msg.obj == null) {
                break;
            }
            final Bundle bundle = (Bundle)msg.obj;
            final String action = bundle.getString("key_alert_action");
            if (action == null) {
                break;
            }

            switch (action) {
                case "com.evtelix.calendar.EVENT_REMINDER_APP": {
                    // Missing values default to -1 for the id and time and to 20201000 for the
                    // request id, and are passed unchanged to sendReminder.
                    long eventId = bundle.getLong("event_id", -1L);
                    int requestId = bundle.getInt("request_id", 20201000);
                    long alarmTime = bundle.getLong("event_time", -1L);
                    sendReminder(this, eventId, requestId, alarmTime);

                    NotificationHelper.loadAndShowResidentNotification();
                    EventBus.getDefault().post(new NoticeEvent(true));
                    break;
                }
                // Locale, time, timezone and date changes only rebuild the resident notification
                // and send no reminder.
                case "com.evtelix.calendar.EVENT_RESIDENT_APP":
                case Intent.ACTION_LOCALE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_DATE_CHANGED: {
                    NotificationHelper.loadAndShowResidentNotification();
                    break;
                }
            }

        } while (false);

        AlarmScheduler.scheduleNext(this);
    }

    public static void clearAlerts(Context context) {
        cancelAllAlerts(context);
    }

    public static void cancelAllAlerts(Context context) {
        WidgetRefresher.checkAlarms(context);
    }

    /**
     * Returns without notifying when the event can't be loaded or shouldNotify is false. Otherwise
     * it shows the notification under requestId, records alarmTime as alarmed for the event and
     * logs an analytics event.
     */
    public static void sendReminder(Context context, long eventId, int requestId, long alarmTime) {
        Reminder event = EventDao.getEventById(context, eventId);
        if (event == null) {
            return;
        }
        if (!event.shouldNotify()) {
            return;
        }

        NotificationHelper.showNotification(requestId, null, event.getNotifyTitle(alarmTime), event.getNotifyContent(),
                WidgetRefresher.buildAlarmIntent(context, eventId, requestId));

        WidgetRefresher.saveAlarmed(context, event, alarmTime);

        Analytics.logEventValue("localpush_send", "reminder");
    }

    /**
     * Starts the service with an intent that has no extras and takes no wake lock. Handling it
     * therefore only reschedules alarms, runs clearAlerts and tries to stop the service.
     */
    public static void launchService(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClass(context, AlertService.class);
        ActivityNavigator.startService(context, intent);
    }
}

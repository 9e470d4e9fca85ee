/*
 * Handles reminder and system-change work on a background HandlerThread. Each start's extras
 * become one message, and AlertHandler handles these messages in the order they arrive. For each
 * message, handleAlert shows a due reminder or refreshes NotiPermHelper, depending on
 * key_alert_action, and then asks AlertScheduler for the next alarm. After that, all reminders are
 * reset through ReminderAlarmHelper. Finally AlertReceiver.finishService gets the start's id and
 * may release the wake lock.
 */
package com.evtelix.huangli.reminder.alert;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.evtelix.huangli.notification.NotiPermHelper;
import com.evtelix.huangli.reminder.helper.ReminderAlarmHelper;
import com.evtelix.huangli.reminder.helper.ReminderHelper;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.oq;
import com.umeng.umzid.pro.sr;

/*
** 由AlertReceiver触发
** 业务：
	1.提醒触发
	2.常驻通知
	3.系统时间、日期变化
	4.时区变化
	5.语言变化
 */
public class AlertService extends Service {

    private AlertHandler mHandler;
    private Looper mLooper;

    //重新设置所有提醒
    static void refreshReminders(Context context) {
        rescheduleAll(context);
    }

    private static void showReminder(Context context, long id, int requestId, long epochTime) {
        oq reminderEvent = ReminderHelper.getEvent(context, id);
        // Nothing is shown, and onReminderShown is not called, when the lookup returns null or its
        // u() is false.
        if (reminderEvent == null || !reminderEvent.u()) return;
        NotificationHelper.show(requestId, ReminderAlarmHelper.buildAlertIntent(context, id, requestId),
                reminderEvent.a(epochTime), reminderEvent.j());
        ReminderAlarmHelper.onReminderShown(context, reminderEvent, epochTime);
        sr.a("notification_reminder_show");
    }

    private void initHandlerThread() {
        // Called from both onCreate and onStartCommand. It returns early once a looper and a
        // handler exist; otherwise any leftover looper is quit before a fresh thread replaces it.
        if (mHandler != null && mLooper != null) {
            return;
        }
        if (mLooper != null) {
            mLooper.quit();
            mLooper = null;
        }
        HandlerThread thread = new HandlerThread("CalAlertService", 10);
        thread.start();
        mLooper = thread.getLooper();
        // getLooper can return null if the thread did not start. mHandler then stays unset, and
        // onStartCommand skips the work.
        if (mLooper != null) {
            mHandler = new AlertHandler(mLooper);
        }
    }

    //根据广播动作显示提醒或刷新通知
    private void handleAlert(Message msg) {
        // A start with no extras, such as the intent built by start(), gets here with a null obj
        // and only schedules the next alarm.
        if (msg == null || msg.obj == null) {
            AlertScheduler.scheduleNext(this);
            return;
        }
        Bundle bundle = (Bundle) msg.obj;
        String action = bundle.getString("key_alert_action");
        if (action != null) {
            boolean rescheduleAll = false;
            switch (action) { //具体分类
                case "com.evtelix.calendar.EVENT_REMINDER_APP":
                    long remindEventId = bundle.getLong("event_id", -1);
                    // When an extra is missing, the id and the time fall back to -1 and the
                    // request id falls back to 20201000.
                    int requestId = bundle.getInt("request_id", 20201000);
                    long epochTime = bundle.getLong("event_time", -1);
                    showReminder(this, remindEventId, requestId, epochTime);
                    rescheduleAll = true;
                    break;

                case "com.evtelix.calendar.EVENT_RESIDENT_APP":
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                case Intent.ACTION_LOCALE_CHANGED:
                    rescheduleAll = true;
                    break;
            }

            // Actions not listed above leave the flag false and skip the NotiPermHelper refresh,
            // but the next alarm is still scheduled below.
            if (rescheduleAll) {
                NotiPermHelper.refresh(getApplicationContext());
            }
        }
        AlertScheduler.scheduleNext(this);
    }

    //重新设置全部提醒
    private static void rescheduleAll(Context context) {
        ReminderAlarmHelper.resetAll(context);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClass(context, AlertService.class);
        mr.b(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        initHandlerThread();
    }

    @Override
    public void onDestroy() {
        if (mLooper != null) {
            mLooper.quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initHandlerThread();
        if (intent == null || mHandler == null) {
            // START_REDELIVER_INTENT asks the system to deliver the intent again if the process
            // dies before this start is stopped.
            return START_REDELIVER_INTENT;
        }
        Message msg = mHandler.obtainMessage();
        // arg1 carries the startId so that the handler can give it to finishService once the work
        // is done.
        msg.arg1 = startId;
        msg.obj = intent.getExtras();
        mHandler.sendMessage(msg);
        return START_REDELIVER_INTENT;
    }

    private final class AlertHandler extends Handler {
        AlertHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            handleAlert(msg);
            // Runs after every message, so each start also resets all reminders, on top of the
            // scheduling that handleAlert does.
            refreshReminders(getApplicationContext());
            AlertReceiver.finishService(AlertService.this, msg.arg1);
        }
    }
}

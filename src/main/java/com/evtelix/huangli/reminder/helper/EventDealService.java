/*
 * Queues reminder saves and instance-table rebuilds onto the IntentService worker thread, which
 * handles one intent at a time. The two static helpers package an action plus extras, and
 * onHandleIntent dispatches on that action. A save reports its outcome with a toast. A rebuild is
 * followed by AlertService.start.
 */
package com.evtelix.huangli.reminder.helper;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.evtelix.huangli.reminder.alert.AlertService;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.oq;
import app.util2.ToastUtils;

public class EventDealService extends IntentService {

    private static final String ACTION_UPDATE_INSTANCES = "com.evtelix.calendar.action.update_instances_table";
    private static final String ACTION_ADD_UPDATE_REMINDER = "com.evtelix.calendar.action.add_update_reminder";
    private static final String EXTRA_EVENT = "com.evtelix.calendar.EXTRA_EVENT";
    private static final String EXTRA_REMINDER = "com.evtelix.calendar.EXTRA_REMINDER";

    public EventDealService() {
        super("com.evtelix.calendar.EventDealService");
    }

    public static void updateInstances(Context context) {
        Intent intent = new Intent(context, EventDealService.class);
        intent.setAction(ACTION_UPDATE_INSTANCES);
        mr.b(context, intent);
    }

    public static void saveReminder(Context context, oq event, int reminders) {
        Intent intent = new Intent(context, EventDealService.class);
        intent.setAction(ACTION_ADD_UPDATE_REMINDER);
        intent.putExtra(EXTRA_EVENT, event);
        // reminders is the flag value that the editor views build with
        // RemindTypeHelper.toReminderFlags.
        intent.putExtra(EXTRA_REMINDER, reminders);
        mr.b(context, intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) return;
        if (ACTION_ADD_UPDATE_REMINDER.equals(intent.getAction())) {
            oq event = (oq) intent.getSerializableExtra(EXTRA_EVENT);
            int reminders = intent.getIntExtra(EXTRA_REMINDER, 0);

            // isEdit is read before saveEvent runs, so the wording reflects the event's s() value
            // as the editor sent it.
            boolean isEdit = !event.s();
            boolean isSuccess = ReminderHelper.saveEvent(this, event, reminders);
            String result = "";
            // One of five toasts results: a failure message in edit or create wording, the message
            // shown when event.a(reminders) is true, or a saved message in edit or add wording.
            if (isSuccess) {
                if (event.a(reminders)) {
                    result = "您设置的提醒已经过期";
                } else {
                    result = isEdit ? "已保存编辑" : "已添加提醒";
                }
            } else {
                result = isEdit ? "提醒更新失败" : "提醒创建失败";
            }
            ToastUtils.showText(result);
        } else if (ACTION_UPDATE_INSTANCES.equals(intent.getAction())) {
            InstanceTableHelper.rebuild(this);
            // Runs only after rebuild returns, on the same worker thread.
            AlertService.start(this);
        }
    }
}

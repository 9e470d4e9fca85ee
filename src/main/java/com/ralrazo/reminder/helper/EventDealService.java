/*
 * Runs reminder saves and instance-table refreshes on the IntentService worker thread, one intent
 * at a time. enqueueReminder and enqueueInstancesUpdate build intents carrying an action string
 * and extras, and onHandleIntent branches on that action. The refresh branch ends by starting
 * AlertService so alarms are rescheduled from the updated data.
 */
package com.ralrazo.reminder.helper;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.navigation.ActivityNavigator;
import app.repeat.EventDao;
import app.repeat.EventInstances;
import app.util2.ToastUtils;

import com.ralrazo.reminder.alert.AlertService;

import reminder.Reminder;

public class EventDealService extends IntentService {

    public EventDealService() {
        super("com.evtelix.calendar.EventDealService");
    }

    /**
     * The Reminder goes in as a Serializable extra, and onHandleIntent reads it back with
     * getSerializableExtra under the same key.
     */
    public static void enqueueReminder(Context context, Reminder event, int reminderMinutes) {
        Intent intent = new Intent(context, EventDealService.class);
        intent.setAction("com.evtelix.calendar.action.add_update_reminder");

        intent.putExtra("com.evtelix.calendar.EXTRA_EVENT", event);
        intent.putExtra("com.evtelix.calendar.EXTRA_REMINDER", reminderMinutes);
        ActivityNavigator.startService(context, intent);
    }

    public static void enqueueInstancesUpdate(Context context) {
        Intent intent = new Intent(context, EventDealService.class);
        intent.setAction("com.evtelix.calendar.action.update_instances_table");
        ActivityNavigator.startService(context, intent);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        do {
            if (intent == null) {
                break;
            }
            String action = intent.getAction();
            if ("com.evtelix.calendar.action.add_update_reminder".equals(action)) {
                Reminder event = (Reminder) intent.getSerializableExtra("com.evtelix.calendar.EXTRA_EVENT");
                // Missing minutes default to 0.
                int reminderMinutes = intent.getIntExtra("com.evtelix.calendar.EXTRA_REMINDER", 0);

                // Read before saveEvent so the toast reports add or edit from the event's state
                // before saving.
                boolean isAdd = event.isNew();

                boolean addUpdateResult = EventDao.saveEvent(this, event, reminderMinutes);
                // A successful save shows an expiry warning when isExpired holds for these
                // minutes, and otherwise an added or saved message. A failed save shows a create
                // or update failure message.
                if (addUpdateResult) {
                    boolean isExpire = event.isExpired(reminderMinutes);
                    if (isExpire) {
                        ToastUtils.show("您设置的提醒已经过期");
                    } else {
                        ToastUtils.show(isAdd ? "已添加提醒" : "已保存编辑");
                    }
                } else {
                    ToastUtils.show(isAdd ? "提醒创建失败" : "提醒更新失败");
                }

            } else if ("com.evtelix.calendar.action.update_instances_table".equals(action)) {
                EventInstances.updateAllInstances(this);

                AlertService.launchService(this);
            }

        } while (false);
    }
}

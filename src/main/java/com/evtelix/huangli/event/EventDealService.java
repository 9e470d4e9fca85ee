/*
 * Saves a calendar event or rebuilds the instances table off the caller's thread, using the worker
 * thread that IntentService provides. Callers use the two static start methods. Each one packs an
 * action string, plus any extras, into an Intent addressed to this service. onHandleIntent then
 * branches on that action. Saving ends with a toast chosen from the save result and the reminder.
 * Rebuilding the table is followed by rescheduling alerts.
 */
package com.evtelix.huangli.event;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;


import com.evtelix.huangli.alerts.AlertService;
import com.evtelix.huangli.model.CalendarEvent;
import app.util2.ToastUtils;
import app.navigation.ActivityNavigator;

/**
 * Service that saves event data and rebuilds the instances table.
 */
public class EventDealService extends IntentService {

    /**
     * 更新日程元数据
     */
    private static final String ACTION_UPDATE_INSTANCES_TABLE
            = "com.evtelix.calendar.action.ACTION_UPDATE_INSTANCES_TABLE";
    /**
     * 添加或更新一个日程
     */
    private static final String ACTION_AUTO_ADD_UPDATE_EVENT
            = "com.evtelix.calendar.action.ACTION_AUTO_ADD_UPDATE_EVENT";

    /**
     * Extra keys that only startAutoAddUpdateEvent writes and only onHandleIntent reads, so both
     * sides must keep using these constants.
     */
    private static final String EXTRA_EVENT = "com.evtelix.calendar.EXTRA_EVENT";
    private static final String EXTRA_REMINDER = "com.evtelix.calendar.EXTRA_REMINDER";


    /**
     * Starts the service to update the instances table.
     *
     * @param context the Context
     */
    public static void startUpdateInstances(Context context) {
        Intent intent = new Intent(context, EventDealService.class);
        intent.setAction(ACTION_UPDATE_INSTANCES_TABLE);
        ActivityNavigator.startService(context, intent);
    }

    //添加或更新一条日程
    public static void startAutoAddUpdateEvent(Context context, CalendarEvent event, int reminder) {
        Intent intent = new Intent(context, EventDealService.class);
        intent.setAction(ACTION_AUTO_ADD_UPDATE_EVENT);
        intent.putExtra(EXTRA_EVENT, event);
        intent.putExtra(EXTRA_REMINDER, reminder);
        ActivityNavigator.startService(context, intent);
    }

    public EventDealService() {
        // IntentService uses this string to name its worker thread.
        super("com.evtelix.calendar.EventDealService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent carries no action, so there is nothing to do.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_AUTO_ADD_UPDATE_EVENT.equals(action)) {
            // Expects an event put in by startAutoAddUpdateEvent; a missing reminder extra reads
            // as 0.
            CalendarEvent event = (CalendarEvent) intent.getSerializableExtra(EXTRA_EVENT);
            int reminder = intent.getIntExtra(EXTRA_REMINDER, 0);
            // Captured before saveEvent runs, so the message reflects whether the event came in as
            // new or as an edit.
            boolean isMod = !event.isNew();
            boolean result = EventManager.saveEvent(this, event, reminder);
            String msg;
            if (result) {
                // After a successful save, a reminder time that has already passed takes
                // precedence over the added or edited message.
                if (event.isReminderTimePassed(reminder)) {
                    msg = "你设置的提醒时间已经过去了哦";
                } else {
                    msg = isMod ? "已保存编辑" : "提醒已添加";
                }
            } else {
                msg = isMod ? "提醒更新失败" : "提醒创建失败";
            }
            ToastUtils.show(msg);
        } else if (ACTION_UPDATE_INSTANCES_TABLE.equals(action)) {
            // The table is rebuilt first, so that rescheduleAlerts runs against the updated
            // instances.
            InstanceTableUpdater.update(this);
            AlertService.rescheduleAlerts(this);
        }
    }

}

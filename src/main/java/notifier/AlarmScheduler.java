/*
 * Finds the earliest upcoming reminder alarm across all active events and hands it to AlarmManager
 * as one exact wake-up alarm. Data flows from EventDao's events, through each event's reminder
 * types from Reminders, into occurrence times, and then into alarm times. Every scheduleNext call
 * reuses the same request code, action and receiver, so it replaces or cancels the one pending
 * alarm. setAlarm is a separate helper that works from the app context and a caller-supplied
 * PendingIntent.
 */
package notifier;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.repeat.EventDao;
import app.repeat.Reminders;
import appbase.AppContextHolder;
import com.ralrazo.reminder.alert.AlertReceiver;
import reminder.Reminder;

import java.util.List;

/**
 * Sets the reminders' alarms: the next one to ring goes to AlertReceiver, which has AlertService
 * post its notification and call scheduleNext again.
 */
public class AlarmScheduler {
    public static final String ACTION_REMINDER = "com.evtelix.calendar.EVENT_REMINDER_APP";
    public static final int REQUEST_ID = 20201000;
    /**
     * 400 days in milliseconds (34,560,000,000); the 400L keeps the product in long arithmetic,
     * and occurrences beyond this window are never considered.
     */
    private static final long LOOK_AHEAD = 400L * 24 * 60 * 60 * 1000;

    /** Sets an exact alarm, repeating when interval is above zero. */
    public static void setAlarm(int requestId, PendingIntent intent, long triggerTime, long interval) {
        Context context = AppContextHolder.getContext();
        AlarmManager manager = context == null ? null : (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Returns without a word when there is no app context, no alarm service or no intent.
        if (manager == null || intent == null) {
            return;
        }
        // interval is in milliseconds; zero or a negative value gives a one-off exact alarm.
        if (interval > 0) {
            manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, interval, intent);
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, intent);
        }
    }

    /**
     * Finds the earliest alarm still ahead (an occurrence less its advance notice) of the reminders
     * that are switched on and sets it; with none ahead the pending alarm is cancelled.
     */
    public static void scheduleNext(Context context) {
        if (context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // MAX_VALUE lets the first candidate win, and bestEvent -1 marks that none was found yet.
        long bestAlarm = Long.MAX_VALUE;
        long bestEvent = -1;
        long bestTime = -1;
        List<Reminder> events = EventDao.getAllEvents(context);
        if (events != null) {
            for (Reminder event : events) {
                if (!event.isActive()) {
                    continue;
                }
                List<Reminders.ReminderType> types = Reminders.queryReminders(context, event.getId());
                for (long time : event.occurrences(now, now + LOOK_AHEAD)) {
                    for (Reminders.ReminderType type : types) {
                        // Reminder types with negative minutes are skipped and never produce an
                        // alarm.
                        if (type.getMinutes() < 0) {
                            continue;
                        }
                        // Example: an occurrence at 10:00 with 15 minutes' notice gives an alarm
                        // at 9:45. It must lie strictly after now, and the strict < keeps the
                        // first one found on ties.
                        long alarm = time - type.getMinutes() * 60000L;
                        if (alarm > now && alarm < bestAlarm) {
                            bestAlarm = alarm;
                            bestEvent = event.getId();
                            bestTime = time;
                        }
                    }
                }
            }
        }
        Intent intent = new Intent(ACTION_REMINDER).setClass(context, AlertReceiver.class);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (bestEvent == -1) {
            // The intent has the same action, class and request code as the one set below, so
            // cancel matches it; extras play no part in PendingIntent matching.
            manager.cancel(PendingIntent.getBroadcast(context, REQUEST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return;
        }
        // The receiver reads these extras to tell which event and which occurrence rang.
        // FLAG_UPDATE_CURRENT swaps them into any PendingIntent that already exists.
        intent.putExtra("event_id", bestEvent).putExtra("event_time", bestTime).putExtra("request_id", REQUEST_ID);
        manager.setExact(AlarmManager.RTC_WAKEUP, bestAlarm,
                PendingIntent.getBroadcast(context, REQUEST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}

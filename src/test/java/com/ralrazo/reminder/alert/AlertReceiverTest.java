/*
 * Follows a reminder alarm from receipt to notification. A reminder is saved, the receiver is
 * handed an intent carrying the extras an alarm would carry, and the service it starts is built
 * and run by hand. The posted notification's title is then compared with the reminder's own title.
 * The request_id extra, 7, is also the id the notification is later looked up under.
 */
package com.ralrazo.reminder.alert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import app.calendar.db.CalendarDbHelper;
import app.repeat.EventDao;
import app.repeat.Reminders;
import com.ralrazo.app.AppStartUp;
import java.util.Collections;
import notifier.AlarmScheduler;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import reminder.Reminder;

@RunWith(RobolectricTestRunner.class)
public class AlertReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        CalendarDbHelper.closeInstance();
    }

    @Test
    public void theAlarmsReceiverPostsTheReminderNotification() throws InterruptedException {
        AppStartUp.await(context);
        Reminder r = new Reminder();
        r.setType(1);
        r.setName("妈妈");
        EventDao.saveEvent(context, r, Reminders.toFlags(Collections.singletonList(Reminders.ReminderType.RT_EVENT_HAPPEN)));
        // Take the one saved here.
        long id = -1;
        // A larger id means a later save, so the reminder saved just above is chosen even if an
        // earlier one shares the name.
        for (Reminder saved : EventDao.getAllEvents(context)) {
            if ("妈妈".equals(saved.getName())) {
                id = Math.max(id, saved.getId());
            }
        }

        // Saving started AlertService once already, to set the next alarm.
        shadowOf(context).clearStartedServices();
        // What the alarm set by AlarmScheduler delivers.
        Intent alarm = new Intent(AlarmScheduler.ACTION_REMINDER).setClass(context, AlertReceiver.class)
                .putExtra("event_id", id).putExtra("event_time", r.getTime()).putExtra("request_id", 7);
        // onReceive posts no notification itself; the service intent it starts is read back from
        // the shadow, which is why the services started earlier were cleared.
        new AlertReceiver().onReceive(context, alarm);
        Intent started = shadowOf(context).getNextStartedService();
        AlertService service = Robolectric.buildService(AlertService.class, started).create().get();
        // Building the service does not deliver the intent, so onStartCommand is called by hand;
        // idling service.looper then runs what that call queued there.
        service.onStartCommand(started, 0, 1);
        shadowOf(service.looper).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(7);
        // The expected title comes from the same reminder at its saved time, so the check holds
        // whatever format getNotifyTitle produces.
        assertEquals(r.getNotifyTitle(r.getTime()), shown.extras.getString(Notification.EXTRA_TITLE));
    }
}

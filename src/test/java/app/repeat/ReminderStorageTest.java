/*
 * Runs one reminder through storage, the list adapter and alarm scheduling together. save() hands
 * the reminder and its advance types to EventDealService.onHandleIntent on the test thread, so the
 * row exists before the next line runs. EventDao then reads the row back, ReminderListAdapter
 * lists it and switches it off, and AlarmScheduler.scheduleNext sets the next alarm, which is read
 * through Robolectric's shadow AlarmManager. AppStartUp.await runs before each test, and the
 * database helper is closed after it.
 */
package app.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import org.robolectric.RuntimeEnvironment;

import app.calendar.db.CalendarDbHelper;
import app.reminder.list.ReminderListAdapter;
import com.ralrazo.app.AppStartUp;
import com.ralrazo.reminder.helper.EventDealService;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import notifier.AlarmScheduler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import reminder.Reminder;

@RunWith(RobolectricTestRunner.class)
public class ReminderStorageTest {
    /**
     * The service, DAO, adapter and scheduler calls all share this one Application.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    private Reminder tomorrowAtNine(String content) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        // Seconds and milliseconds are zeroed too, so the stored start matches exactly the trigger
        // times computed from it in the alarm test.
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Reminder r = new Reminder();
        r.setContent(content);
        r.setTime(c.getTimeInMillis());
        return r;
    }

    /** What an edit view's save does: the reminder and its advance flags go to EventDealService. */
    private void save(Reminder r, Reminders.ReminderType... advance) {
        Intent intent = new Intent(context, EventDealService.class)
                .setAction("com.evtelix.calendar.action.add_update_reminder")
                .putExtra("com.evtelix.calendar.EXTRA_EVENT", r)
                .putExtra("com.evtelix.calendar.EXTRA_REMINDER", Reminders.toFlags(Arrays.asList(advance)));
        // create() runs the service's onCreate without starting it, and the direct onHandleIntent
        // call finishes the save on this thread. The advance types travel as the single value that
        // Reminders.toFlags builds from the list.
        Robolectric.buildService(EventDealService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void aReminderIsSavedListedSwitchedOffAndDeleted() {
        save(tomorrowAtNine("看牙医"), Reminders.ReminderType.RT_BEFORE_1_HOUR);

        List<Reminder> all = EventDao.getAllEvents(context);
        assertEquals(1, all.size());
        Reminder saved = all.get(0);
        assertEquals("看牙医", saved.getContent());
        // Advance types are stored apart from the reminder and read back by its id: one
        // RT_BEFORE_1_HOUR goes in, and the same single entry comes out.
        assertEquals(Arrays.asList(Reminders.ReminderType.RT_BEFORE_1_HOUR), Reminders.queryReminders(context, saved.getId()));

        ReminderListAdapter adapter = new ReminderListAdapter(context);
        adapter.setGroupUpcoming(true);
        adapter.setReminders(all);
        // A day title, then the reminder.
        assertEquals(2, adapter.getCount());
        assertEquals(saved.getId(), adapter.getItem(1).reminder.getId());

        // The static switch handler takes the reminder and the toggled button. An empty anonymous
        // subclass is needed because CompoundButton is abstract.
        ReminderListAdapter.onSwitchChanged(saved, new CompoundButton(context) {}, false);
        assertFalse(EventDao.getEventById(context, saved.getId()).isActive());
        AlarmScheduler.scheduleNext(context);
        // With its only reminder switched off, scheduling leaves no pending alarm at all.
        assertNull(shadowOf(alarmManager()).getNextScheduledAlarm());

        // deleteEvent reports success with true, after which the stored list is empty.
        assertTrue(EventDao.deleteEvent(context, saved.getId()));
        assertTrue(EventDao.getAllEvents(context).isEmpty());
    }

    @Test
    public void theAlarmRingsItsAdvanceNoticeBeforeTheReminder() {
        Reminder r = tomorrowAtNine("开会");
        save(r, Reminders.ReminderType.RT_BEFORE_30_MINUTES, Reminders.ReminderType.RT_BEFORE_1_DAY);
        long start = r.getTime();
        long id = EventDao.getAllEvents(context).get(0).getId();

        AlarmScheduler.scheduleNext(context);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        // The day-before alarm is today at nine: ahead of it, it rings first; past it, the half-hour one does.
        long dayBefore = start - 24 * 60 * 60 * 1000L;
        long expected = dayBefore > System.currentTimeMillis() ? dayBefore : start - 30 * 60 * 1000L;
        assertEquals(expected, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's PendingIntent carries the reminder id and the occurrence start, not the
        // earlier trigger time of the advance notice.
        assertEquals(id, fired.getLongExtra("event_id", -1));
        assertEquals(start, fired.getLongExtra("event_time", -1));
    }

    @Test
    public void aDailyReminderWhoseTimeHasPassedTodayRingsTomorrow() {
        // Begun three days ago, a minute before this time of day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -3);
        // Stepping back one minute puts today's occurrence one minute in the past, so the next one
        // is due tomorrow.
        c.add(Calendar.MINUTE, -1);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Reminder r = new Reminder();
        r.setContent("吃药");
        r.setTime(c.getTimeInMillis());
        r.setRepeatType(RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_DAY);
        save(r, Reminders.ReminderType.RT_EVENT_HAPPEN);

        AlarmScheduler.scheduleNext(context);
        // Three days back plus four forward is tomorrow, one minute before the current time of
        // day. With RT_EVENT_HAPPEN the alarm rings at the occurrence itself.
        c.add(Calendar.DAY_OF_MONTH, 4);
        assertEquals(c.getTimeInMillis(), shadowOf(alarmManager()).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Before
    public void awaitStartUp() throws InterruptedException {
        // Each test waits for the app's start-up work before it touches the database or the
        // scheduler.
        AppStartUp.await(context);
    }

    @After
    public void closeDatabase() {
        // Closes CalendarDbHelper's shared instance after every test.
        CalendarDbHelper.closeInstance();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}

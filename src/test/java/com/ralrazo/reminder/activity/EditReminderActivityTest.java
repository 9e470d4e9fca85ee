/*
 * Drives the reminder edit screen under Robolectric for two reminder types. Each case saves a
 * reminder through EventDao, finds its id, and starts the screen the way
 * EditReminderActivity.launch does. It then presses confirm twice: the first press, with a blank
 * name, must show that type's hint as a toast and leave the screen open; the second, with a name,
 * must finish it. The database helper's shared instance is closed after each test.
 */
package com.ralrazo.reminder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.evtelix.calendar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import app.calendar.db.CalendarDbHelper;
import app.repeat.EventDao;
import app.repeat.Reminders;
import reminder.Reminder;

/** Editing a reminder: an empty name is refused with its hint, and a saved edit closes the page. */
@RunWith(RobolectricTestRunner.class)
public class EditReminderActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Closes the shared helper instance so no open database carries over into the next test.
     */
    @After
    public void closeDatabase() {
        CalendarDbHelper.closeInstance();
    }

    @Test
    public void anEmptyNameIsRefusedAndASavedEditClosesThePage() {
        // Each pair is a reminder type and the string resource expected as the toast when the name
        // is empty: type 1 expects the name hint, type 2 the anniversary hint.
        int[][] cases = {{1, R.string.reminder_name_hint}, {2, R.string.reminder_anniversary_hint}};
        for (int[] c : cases) {
            Reminder r = new Reminder();
            r.setType(c[0]);
            r.setName("名" + c[0]);
            EventDao.saveEvent(context, r, Reminders.toFlags(Collections.singletonList(Reminders.ReminderType.RT_EVENT_HAPPEN)));
            // Starts at -1 and keeps the largest id among reminders with this name, so the newest
            // save wins over an older one with the same name.
            long id = -1;
            for (Reminder saved : EventDao.getAllEvents(context)) {
                if (r.getName().equals(saved.getName())) {
                    id = Math.max(id, saved.getId());
                }
            }

            // As the reminder list opens it.
            EditReminderActivity.launch(context, id);
            // launch only starts an intent on the application, so that intent is taken back from
            // the shadow and built into a running activity.
            EditReminderActivity edit = Robolectric.buildActivity(EditReminderActivity.class,
                    shadowOf(context).getNextStartedActivity()).setup().get();
            EditText name = edit.findViewById(R.id.et_name);
            name.setText("");
            edit.findViewById(R.id.tv_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(context.getString(c[1]), ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());

            // The screen stays open after the refused press, so the same EditText takes the new
            // name.
            name.setText("新名" + c[0]);
            // Past the confirm button's double-tap guard.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            edit.findViewById(R.id.tv_confirm).performClick();
            assertTrue(edit.isFinishing());
        }
    }
}

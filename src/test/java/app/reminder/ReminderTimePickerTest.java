/*
 * Drives ReminderTimePicker through its own handlers instead of touch input, then checks the
 * SelectedDate it hands to its listener on confirm. openPicker builds the picker on a Robolectric
 * activity and routes onConfirm into a one-element array that the test reads back. Each test sets
 * the calendar before show(). It then calls the picker's tab, wheel and click handlers the way its
 * views would.
 */
package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.util.Calendar;
import picker.PickerItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReminderTimePickerTest {

    /** A picker on an activity whose confirmed date lands in picked[0]. */
    private static ReminderTimePicker openPicker(ReminderTimePicker.SelectedDate[] picked) {
        // setup() takes the activity through create, start and resume, so the picker is built on a
        // resumed activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReminderTimePicker picker = new ReminderTimePicker(activity);
        picker.setListener(new ReminderTimePicker.DateSelectionListener() {
            @Override
            public void onConfirm(ReminderTimePicker.SelectedDate date) {
                // An anonymous class can only capture effectively final locals, so the result is
                // written into the array's first slot. That slot stays null if confirm never
                // fires.
                picked[0] = date;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        return picker;
    }

    @Test
    public void aDayPickedOnTheLunarTabComesBackAsItsSolarDay() {
        ReminderTimePicker.SelectedDate[] picked = new ReminderTimePicker.SelectedDate[1];
        ReminderTimePicker picker = openPicker(picked);
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.FEBRUARY, 9, 20, 15);
        picker.setCalendar(day);
        picker.show();

        // 2024-02-09 is the 30th of the twelfth lunar month; the lunar tab shows that day.
        picker.onTabSelected(1);
        assertEquals("三十", String.valueOf(picker.dayPicker.getCurrentValue()));
        // Turning the day wheel to the first of that month: 2024-01-11.
        picker.onValueChange(picker.dayPicker, picker.dayPicker.getCurrentValue(), new PickerItem("初一", 1));
        picker.onClick(picker.confirmButton);

        // The lunar flag survives while the date itself comes back in solar terms, and 20:15 is
        // untouched by the day change.
        assertTrue(picked[0].lunar);
        assertEquals(2024, picked[0].year);
        assertEquals(Calendar.JANUARY, picked[0].month);
        assertEquals(11, picked[0].day);
        assertEquals(20, picked[0].hour);
        assertEquals(15, picked[0].minute);
    }

    @Test
    public void aLeapDayTurnedToAnOtherYearStaysInFebruary() {
        ReminderTimePicker.SelectedDate[] picked = new ReminderTimePicker.SelectedDate[1];
        ReminderTimePicker picker = openPicker(picked);
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.FEBRUARY, 29, 8, 0);
        picker.setCalendar(day);
        picker.show();

        // Turning the year wheel to 2023, whose February has 28 days.
        picker.onValueChange(picker.yearPicker, picker.yearPicker.getCurrentValue(), new PickerItem("2023年", 2023));
        // Day 29 is still on the day wheel when confirming, so the test expects the picker to
        // clamp it to 28 rather than roll into March.
        picker.onClick(picker.confirmButton);

        assertEquals(2023, picked[0].year);
        assertEquals(Calendar.FEBRUARY, picked[0].month);
        assertEquals(28, picked[0].day);
    }
}

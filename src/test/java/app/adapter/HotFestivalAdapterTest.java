/*
 * Builds three CalendarDay entries dated today, tomorrow and five days on, hands them to
 * HotFestivalAdapter, and checks that each row's views show the festival name and the days-left
 * label.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtelix.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import appbase.AppContextHolder;
import calendar.CalendarDay;

/** The hot-festival list shows each coming festival with the days left until it. */
@RunWith(RobolectricTestRunner.class)
public class HotFestivalAdapterTest {

    @Test
    public void comingFestivalsShowTheDaysLeft() {
        Context context = RuntimeEnvironment.getApplication();
        // The holder gets the context before the adapter is built.
        AppContextHolder.context = context;
        List<CalendarDay> days = new ArrayList<>();
        // Each offset is counted from the current time, so the rows land on today, tomorrow and
        // five days later.
        for (int offset : new int[] {0, 1, 5}) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DAY_OF_MONTH, offset);
            CalendarDay day = new CalendarDay();
            day.setTime(date.getTimeInMillis());
            day.setName("节日" + offset);
            days.add(day);
        }
        HotFestivalAdapter adapter = new HotFestivalAdapter(context, days, new String[] {"今年"}, new int[] {3});
        FrameLayout parent = new FrameLayout(context);

        // Labels for the offsets in order: 0 gives 今天, 1 gives 明天, 5 gives 5天后.
        String[] expected = {"今天", "明天", "5天后"};
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes getView inflate a fresh row for each position.
            View row = adapter.getView(i, null, parent);
            assertEquals("节日" + new int[] {0, 1, 5}[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.tv_left_days)).getText().toString());
        }
    }
}

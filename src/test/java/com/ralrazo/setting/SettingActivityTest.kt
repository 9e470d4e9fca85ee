package com.ralrazo.setting

import android.os.Looper
import app.navigation.CalendarUtils
import com.evtelix.calendar.R
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Settings: the week-start switch is kept and read back by the calendar code that lays out the weeks. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    @Test
    fun theWeekStartSwitchIsReadBackByTheCalendar() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val weekStart = activity.findViewById<SwitchButton>(R.id.sb_week_start)

        weekStart.isChecked = !weekStart.isChecked
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(if (weekStart.isChecked) Calendar.MONDAY else Calendar.SUNDAY, CalendarUtils.getWeekStartDay())

        weekStart.isChecked = !weekStart.isChecked
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(if (weekStart.isChecked) Calendar.MONDAY else Calendar.SUNDAY, CalendarUtils.getWeekStartDay())
    }
}

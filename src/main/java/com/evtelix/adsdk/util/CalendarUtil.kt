package com.evtelix.adsdk.util

import java.util.Calendar

object CalendarUtil {
    /** Whether both times fall in the same minute of the same day; false when either is missing. */
    fun isSameMinute(a: Calendar?, b: Calendar?): Boolean =
        a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR) &&
            a.get(Calendar.HOUR_OF_DAY) == b.get(Calendar.HOUR_OF_DAY) && a.get(Calendar.MINUTE) == b.get(Calendar.MINUTE)
}

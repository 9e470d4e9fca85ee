/*
 * Compares two instants by calendar day, using Calendar instances in the default time zone.
 */
@file:JvmName("DateUtils2")

package app.ui

import java.util.Calendar

/**
 * 日期工具（扩展）。
 */
fun isSameDayMillis(time1: Long, time2: Long): Boolean {
    val cal1 = Calendar.getInstance().apply { timeInMillis = time1 }
    val cal2 = Calendar.getInstance().apply { timeInMillis = time2 }
    return isSameDay(cal1, cal2)
}

fun isSameDay(cal1: Calendar?, cal2: Calendar?): Boolean {
    if (cal1 == null || cal2 == null) return false
    // Year is compared as well, since DAY_OF_YEAR alone would match the same date in different
    // years; a null argument yields false.
    return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
           cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
}

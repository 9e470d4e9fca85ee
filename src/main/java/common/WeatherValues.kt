package common

import app.navigation.CalendarUtils
import java.util.Calendar

/** Whether the other calendar falls on the same day as this one. */
fun Calendar.isSameDay(other: Calendar?): Boolean = other != null && CalendarUtils.isSameDay(this, other)

/** This text as a number, or the default when it is empty or no number. */
fun String?.orDefault(default: Float): Float = this?.trim()?.toFloatOrNull() ?: default

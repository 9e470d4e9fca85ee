/*
 * Pairs a festival CalendarDay with a read-only boolean flag.
 */
package calendar.model

import calendar.CalendarDay

class FestivalItem(val festival: CalendarDay, val flag: Boolean)

/*
 * Calendar holder that adds nothing to the inherited nullable Calendar.
 */
package calendar.model

import java.util.Calendar

class SimpleCalendarHolder(calendar: Calendar?) : CalendarHolder(calendar)

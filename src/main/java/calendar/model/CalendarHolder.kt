/*
 * Open base type holding a mutable, nullable Calendar for holder subclasses.
 */
package calendar.model

import java.util.Calendar

open class CalendarHolder(var calendar: Calendar?)

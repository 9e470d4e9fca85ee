/*
 * Calendar holder that also carries an optional almanac card.
 */
package calendar.model

import com.ralrazo.http.entity.tab.CalendarTabEntity
import java.util.Calendar

class AlmanacCalendarHolder(calendar: Calendar?,
                            val almanac: CalendarTabEntity.CardHuangLi?) : CalendarHolder(calendar)

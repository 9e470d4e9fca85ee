/*
 * A calendar tab view fed an entity paired with display items, plus a NoticeGroup listener.
 */
package calendar.tab2

import android.util.Pair
import calendar.model.NoticeGroup
import com.ralrazo.http.entity.tab.CalendarTabEntity
import mvp.CalendarTabView

interface CalendarTabLoader : CalendarTabView<Pair<CalendarTabEntity, List<Any>>> {

    fun setListener(listener: NoticeGroup)

}

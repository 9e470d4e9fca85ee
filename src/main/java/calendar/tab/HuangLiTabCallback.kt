/*
 * Extends the calendar tab view, whose data is a tab entity paired with a list of items, with a
 * separate callback for loaded info.
 */
package calendar.tab

import android.util.Pair
import com.ralrazo.http.entity.tab.HuangLiTabEntity
import model.HuangLiInfo
import mvp.CalendarTabView

interface HuangLiTabCallback : CalendarTabView<Pair<HuangLiTabEntity, List<Any>>> {
    fun onInfoLoaded(info: HuangLiInfo)
}

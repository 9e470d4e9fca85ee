package app.calendartab

import android.os.Looper
import android.util.Pair
import app.api.ApiService
import app.weather.model.HeaderCard
import appbase.AppContextHolder
import calendar.model.AlmanacCalendarHolder
import calendar.model.FestivalMoreItem
import calendar.model.NoticeGroup
import calendar.tab2.CalendarTabLoader
import com.ralrazo.http.entity.card.CardCommon
import com.ralrazo.http.entity.tab.CalendarTabEntity
import data.lunar.HolidayHelper
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** The calendar tab's cards for the day, from the backend stand-in's CalendarTab/Index. */
@RunWith(RobolectricTestRunner::class)
class CalendarTabPresenterTest {

    @Test
    fun theTabListsTheServersShownCardsInTheirOrderAndStoresTheHolidays() {
        AppContextHolder.context = RuntimeEnvironment.getApplication()
        StubServer.start()
        ApiService.setBaseUrl(StubServer.appApiUrl())
        ApiService.setHostUrl(StubServer.baseUrl())

        var loaded: Pair<CalendarTabEntity, List<Any>>? = null
        CalendarTabPresenter(object : CalendarTabLoader {
            override fun onDataLoaded(data: Pair<CalendarTabEntity, List<Any>>) { loaded = data }
            override fun setListener(listener: NoticeGroup) {}
        }).loadTab()
        val end = System.currentTimeMillis() + 60000
        while (loaded == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val cards = loaded!!.second

        // The header first; then by position: notices (0), tools (1), the day's almanac (2), lucky days (3).
        assertTrue(cards[0] is HeaderCard)
        assertTrue(cards[1] is NoticeGroup)
        val tools = cards.filterIsInstance<CardCommon>()
        // Cards the server hides (charge tools, pray, mall) are left out.
        assertEquals(listOf("常用工具", "近期吉日"), tools.map { it.cardTitle })
        val almanac = cards.filterIsInstance<AlmanacCalendarHolder>().single()
        assertTrue(cards.indexOf(tools[0]) < cards.indexOf(almanac) && cards.indexOf(almanac) < cards.indexOf(tools[1]))
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), almanac.calendar!!.get(Calendar.DAY_OF_YEAR))
        assertTrue(cards.any { it is CalendarTabEntity.DailyTips } && cards.any { it is FestivalMoreItem })
        // The holidays that came with the tab now mark their days: 2026-02-17 off, 02-14 worked.
        val day = Calendar.getInstance().apply { set(2026, Calendar.FEBRUARY, 17) }
        assertEquals(HolidayHelper.TYPE_REST, HolidayHelper.getHolidayType(day))
        day.set(Calendar.DAY_OF_MONTH, 14)
        assertEquals(HolidayHelper.TYPE_WORK, HolidayHelper.getHolidayType(day))
    }
}

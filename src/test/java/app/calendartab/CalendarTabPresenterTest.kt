package app.calendartab

import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import ad.init.AdConfig
import ad.init.AppIdentity
import app.api.AppApiOnStubServer
import app.calendar.db.CityDatabase
import app.calendar.view.WeekPagerAdapter
import app.city.UserCityStore
import app.navigation.CalendarUtils
import app.ui.permission.PermissionGuide
import app.weather.model.HeaderCard
import appbase.AppContextHolder
import calendar.CalendarDay
import calendar.model.AdBannerModel
import calendar.model.AlmanacCalendarHolder
import calendar.model.FestivalItem
import calendar.model.FestivalMoreItem
import calendar.model.NoticeGroup
import calendar.tab.HuangLiTabCallback
import calendar.tab2.CalendarTabLoader
import com.drataro.epermission.PermissionActivity
import com.evtelix.calendar.R
import com.ralrazo.dream.activity.DreamHomeActivity
import com.ralrazo.historytoday.view.HistoryTodayActivity
import com.ralrazo.home.calendar.fragment.CalendarTabFragment
import com.ralrazo.home.calendar.view.binder.FestivalHeaderBinder
import com.ralrazo.home.calendar.view.view.WeatherView
import com.ralrazo.home.view.HomeActivity
import com.ralrazo.http.entity.card.CardCommon
import com.ralrazo.http.entity.tab.CalendarTabEntity
import com.ralrazo.http.entity.tab.HuangLiTabEntity
import com.ralrazo.shichen.ShiChenActivity
import com.ralrazo.telderix.activity.TeldeRixQueryActivity
import com.ralrazo.telderix.activity.TeldeRixQueryResultActivity
import com.sdk.adsdk.http.api.AdApiList
import com.sdk.adsdk.infoflow.view.InfoFlowFragment
import data.lunar.FestivalDetailStore
import data.lunar.HolidayHelper
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executors
import loader.HuangLiDataLoader
import model.HuangLiInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer
import ui.banner.AdBannerView

/**
 * The calendar tab: its cards for the day, from the backend stand-in's CalendarTab/Index, and the
 * tab itself on the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarTabPresenterTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Each test is a fresh install, whose first tap asks for the permission (the guide's flag outlives a test). */
    @Before
    fun freshInstall() {
        PermissionGuide.shown = false
    }

    @Test
    fun theTabListsTheServersShownCardsInTheirOrderAndStoresTheHolidays() {
        val cards = loadCards()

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

    @Test
    fun eachToolAndTheAlmanacTabsToolsOpenTheirScreens() {
        val tools = loadCards().filterIsInstance<CardCommon>().first { it.cardTitle == "常用工具" }
        assertEquals(listOf(TeldeRixQueryActivity::class.java.name, DreamHomeActivity::class.java.name,
            HistoryTodayActivity::class.java.name), tools.items!!.map { opened(it) })

        var almanac: Pair<HuangLiTabEntity, List<Any>>? = null
        HuangLiDataLoader(object : HuangLiTabCallback {
            override fun onDataLoaded(data: Pair<HuangLiTabEntity, List<Any>>) { almanac = data }
            override fun onInfoLoaded(info: HuangLiInfo) {}
        }).load()
        waitFor { almanac != null }
        val almanacTools = almanac!!.second.filterIsInstance<CardCommon>().first { it.cardTitle == "黄历工具" }
        assertEquals(listOf(ShiChenActivity::class.java.name, TeldeRixQueryActivity::class.java.name),
            almanacTools.items!!.map { opened(it) })
    }

    @Test
    fun aTappedOrPickedDayFillsTheTitleAndTheCardsAndEveryRowOfItsMonthShows() {
        val home = startHome()
        val tab = calendarTab(home)
        assertEquals(title(Calendar.getInstance()), titleText(home))

        // As the tab's date picker confirms: 2027-02-06 lies in the first of February's five rows.
        val picked = Calendar.getInstance().apply { set(2027, Calendar.FEBRUARY, 6) }
        tab.selectDate(picked, false)
        settle(1)
        assertEquals(title(picked), titleText(home))
        assertEquals(title(picked), title(cardDay(tab)))
        assertEquals(CalendarUtils.getWeekCount(picked.timeInMillis, CalendarUtils.getStartWeek())
                * WeekPagerAdapter.getWeekHeight(home), tab.pager.realHeight)

        // A tap on a day in another row of the page shown.
        val tapped = Calendar.getInstance().apply { set(2027, Calendar.FEBRUARY, 22) }
        tapDay(tab, tapped)
        settle(1)
        assertEquals(title(tapped), titleText(home))
        assertEquals(title(tapped), title(cardDay(tab)))

        home.findViewById<View>(R.id.iv_title_back_today).performClick()
        settle(1)
        assertEquals(title(Calendar.getInstance()), titleText(home))
        assertEquals(title(Calendar.getInstance()), title(cardDay(tab)))
    }

    @Test
    fun eachLuckyDayItemListsItsDaysAndTheListsBannerShows() {
        // A user whose permission was asked at an earlier tap (the test below plays that tap).
        PermissionGuide.shown = true
        val home = startHome()
        val tab = calendarTab(home)
        val card = (0 until tab.adapter.items.size).first { (tab.adapter.items[it] as? CardCommon)?.cardTitle == "近期吉日" }
        tab.layoutManager.scrollToPositionWithOffset(card + tab.adapter.headerCount, 0)
        settle(1)
        val grid = tab.layoutManager.findViewByPosition(card + tab.adapter.headerCount)!!.findViewById<GridView>(R.id.gv_card)
        for (i in 0 until grid.count) {
            grid.performItemClick(grid.getChildAt(i), i, i.toLong())
            val opened = generateSequence { shadowOf(app).nextStartedActivity }
                .first { it.component?.className == TeldeRixQueryResultActivity::class.java.name }
            val result = Robolectric.buildActivity(TeldeRixQueryResultActivity::class.java, opened).setup().get()
            val summary = result.findViewById<TextView>(R.id.tv_telderix_summary)
            waitFor { summary.text.isNotEmpty() }
            assertTrue(summary.text.toString(), Regex("共[1-9]\\d*天").containsMatchIn(summary.text))
            settle(1)
        }

        // The list's banner (天气提醒) links into the app, which the server's whitelist lets through.
        val banner = (0 until tab.adapter.items.size).first { tab.adapter.items[it] is AdBannerModel }
        tab.layoutManager.scrollToPositionWithOffset(banner + tab.adapter.headerCount, 0)
        settle(1)
        val view = tab.layoutManager.findViewByPosition(banner + tab.adapter.headerCount) as AdBannerView
        assertTrue(view.visibility == View.VISIBLE && view.height > 0)
    }

    @Test
    fun theCardListEndsInTheNewsFeed() {
        val home = startHome()
        val tab = calendarTab(home)
        tab.recyclerView.scrollToPosition(tab.adapter.itemCount - 1)
        settle(2)
        val news = tab.childFragmentManager.fragments.filterIsInstance<InfoFlowFragment>().single()
        var parent = news.requireView().parent
        while (parent != null && parent !== tab.infoFlowContainer) parent = parent.parent
        assertTrue(parent === tab.infoFlowContainer && tab.infoFlowContainer.isAttachedToWindow)
        // The week header, moved up out of the list's frame, draws over no title bar.
        assertFalse(tab.weekHeaderView.getGlobalVisibleRect(Rect()))
    }

    @Test
    fun theCardsWeatherFollowsTheChosenCity() {
        val home = startHome()
        val tab = calendarTab(home)
        // The card in sight, showing the first city's weather; then 上海 is chosen.
        tab.layoutManager.scrollToPositionWithOffset(tab.calendarCardIndex + tab.adapter.headerCount, 0)
        settle(1)
        val weather = tab.recyclerView.findViewById<WeatherView>(R.id.weather_view)
        assertEquals("北京", weather.locationView.text.toString())
        UserCityStore.saveUserCity(home, CityDatabase.findCityById("101020100", null, false))
        settle(2)
        assertEquals(View.VISIBLE, weather.visibility)
        assertEquals("上海", weather.locationView.text.toString())
    }

    @Test
    fun theFirstTappedToolOpensOnceThePermissionIsGranted() {
        val home = startHome()
        val tab = calendarTab(home)
        val tools = (0 until tab.adapter.items.size).first { (tab.adapter.items[it] as? CardCommon)?.cardTitle == "常用工具" }
        tab.layoutManager.scrollToPositionWithOffset(tools + tab.adapter.headerCount, 0)
        settle(1)
        val grid = tab.recyclerView.findViewById<GridView>(R.id.gv_card)
        // The home screen's own start-up request comes first, as its permission screen would; a tap's request
        // then takes its place, while one that came after the tap would answer the tap's for it.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == PermissionActivity::class.java.name }
        grid.performItemClick(grid.getChildAt(1), 1, 1L)
        settle(1)

        // The permission screen asks first; the tapped 周公解梦 opens after the grant.
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, ask.component!!.className)
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, ask).setup().get()
        val request = shadowOf(screen).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        settle(2)
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), DreamHomeActivity::class.java.name in started)
    }

    @Test
    fun theFestivalCardShowsTheFestivalsStory() {
        AppContextHolder.context = app
        // The built-in festival details, as the start imports them off the main thread.
        Executors.newSingleThreadExecutor().submit { FestivalDetailStore.importFestivalDetails() }.get()
        val binder = FestivalHeaderBinder()
        val holder = binder.onCreateViewHolder(LayoutInflater.from(app), FrameLayout(app)) as FestivalHeaderBinder.FestivalHeaderHolder
        val festival = CalendarDay().apply {
            setFestivalId(12)
            setName("国庆节")
            setTime(Calendar.getInstance().apply { set(2027, Calendar.OCTOBER, 1) }.timeInMillis)
        }
        binder.onBindViewHolder(holder, 0, FestivalItem(festival, true))
        waitFor { holder.descView.text.isNotEmpty() }
        assertEquals("1949年10月1日中华人民共和国成立，每年这一天举国同庆。", holder.descView.text.toString())
    }

    private fun loadCards(): List<Any> {
        AppContextHolder.context = app
        pointAtServer()
        var loaded: Pair<CalendarTabEntity, List<Any>>? = null
        CalendarTabPresenter(object : CalendarTabLoader {
            override fun onDataLoaded(data: Pair<CalendarTabEntity, List<Any>>) { loaded = data }
            override fun setListener(listener: NoticeGroup) {}
        }).loadTab()
        waitFor { loaded != null }
        return loaded!!.second
    }

    private fun pointAtServer() {
        AppApiOnStubServer.start()
        AdApiList.VALID_API = StubServer.adApiUrl()
        AdApiList.URGENT_API = StubServer.adApiUrl()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun opened(item: CardCommon.CardItem?): String? {
        item!!.onClick(app)
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    /** The home screen on the calendar tab (indicator 0), as the start hands on to it, with the tab's cards loaded. */
    private fun startHome(): HomeActivity {
        pointAtServer()
        // As the start does after the privacy consent, before the home screen: the ad SDK's app id.
        AppIdentity.init(app, AdConfig.AdConfigBuilder().setAppName("com.evtelix.calendar").build())
        val home = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(app, HomeActivity::class.java).putExtra("indicator", 0)).setup().get()
        waitFor { calendarTab(home).dataLoaded }
        settle(2)
        return home
    }

    private fun calendarTab(home: HomeActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<CalendarTabFragment>().single()

    /** Lets the main thread's clock run on while the background work (network, databases) ends. */
    private fun settle(seconds: Int) {
        repeat(seconds * 4) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
    }

    /** A finger's tap on the day in the month page shown. */
    private fun tapDay(tab: CalendarTabFragment, day: Calendar) {
        val list = tab.listViews[tab.currentPageIndex % 3]
        val days = CalendarUtils.daysBetween((list.adapter as WeekPagerAdapter).firstWeekStart.timeInMillis, day.timeInMillis).toInt()
        val row = list.getChildAt(days / 7)
        val x = row.width * (days % 7 + 0.5f) / 7
        val now = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, row.height / 2f, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, row.height / 2f, 0))
    }

    private fun title(day: Calendar) = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(day.time)

    private fun titleText(home: HomeActivity) = home.findViewById<TextView>(R.id.tv_title_date).text.toString()

    private fun cardDay(tab: CalendarTabFragment) = (tab.adapter.items[tab.calendarCardIndex] as AlmanacCalendarHolder).calendar!!
}

/*
 * Calls each ApiService endpoint from ApiProvider synchronously with execute() against the stub
 * backend, which the @Before hook starts and points ApiService's base and host URLs at. Each check
 * reads the response code and the data fields. Several checks send back a version number that the
 * server returned and expect the versioned block to be left out. Others rely on server state that
 * one call changes and a later call reads, such as the lamp sync and the single-use sign-in code.
 */
package app.api

import com.ralrazo.http.entity.NoticeItem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StubServer

/** The app's own API calls, as ApiService declares them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {

    /**
     * Built with the test instance, before pointAtServer runs; several calls pass
     * ApiService.getBaseUrl() in explicitly.
     */
    private val api = ApiProvider.getApi()

    /**
     * The server starts once, inside the test (its TLS takes the host's providers then); until the manifest names
     * the app's Application, the http layer's network check needs the context here.
     */
    @Before
    fun pointAtServer() {
        AppApiOnStubServer.start()
    }

    @Test
    fun configsCarryOnlyDataNewerThanTheClientsVersion() {
        // Version 0 counts as having no tab data, so the full tab list comes back.
        val fresh = api.fetchStartupConfig(mapOf("passid" to "", "verTabs" to "0"), ApiService.getBaseUrl()).execute()
        assertEquals(200, fresh.code)
        assertEquals(StubServer.baseUrl(), fresh.data.serverDomain)
        val tabs = fresh.data.tabs!!
        assertEquals(listOf(0, 1, 2, 3, 4), tabs.data.map { it.type })
        // Sending back the version just received means nothing is newer, so tabs is null.
        val current = api.fetchStartupConfig(mapOf("verTabs" to tabs.ver.toString()), ApiService.getBaseUrl()).execute()
        assertNull(current.data.tabs)
        // With no parameters at all, the server rejects the request with 400.
        assertEquals(400, api.fetchStartupConfig(mapOf(), ApiService.getBaseUrl()).execute().code)

        // Version 0 again asks for the whole deep-link whitelist.
        val common = api.fetchCommonConfig(mapOf("verDeepLinkWhiteList" to "0")).execute().data
        assertEquals(listOf("calendar://", "com.evtelix.calendar://", "weixin://"), common.deepLinkWhiteList!!.data)
        assertEquals(3, common.adConfig!!.timesUnlockDream)
    }

    @Test
    fun calendarTabMarksHolidaysAndNoticesShowALampAfterLampSync() {
        val tab = api.fetchCalendarTabData(mapOf("passid" to "", "verCardCalendarHoliday" to "0")).execute().data
        // Holiday data arrive grouped by year; items are the single days of 2026.
        val days = tab.cardCalendar!!.holiday!!.data.first { it.year == 2026 }.items!!
        assertEquals(1, days.first { it.month == 2 && it.day == 17 }.status)
        assertEquals(2, days.first { it.month == 2 && it.day == 14 }.status)
        assertTrue(tab.serverTime > 0)

        // An empty id is refused with 401 before any lamp state is touched.
        assertEquals(401, api.syncLampData("").execute().code)
        // The order matters: the notice list is read for "o-lamp" before its sync, then the sync
        // runs, then the list is read again.
        assertTrue(api.fetchCardNoticeData("o-lamp").execute().data.noticeList!!.none { it.noticeType == NoticeItem.NOTICE_TYPE_LAMP })
        assertEquals(200, api.syncLampData("o-lamp").execute().code)
        val lamp = api.fetchCardNoticeData("o-lamp").execute().data.noticeList!!.single { it.noticeType == NoticeItem.NOTICE_TYPE_LAMP }
        assertEquals(NoticeItem.NOTICE_STATUS_LAMP_LIGHTING, lamp.status)
    }

    @Test
    fun fortuneFollowsTheBirthDataAndNeedsTheBirthday() {
        // The birthday "bir" is given as yyyyMMdd.
        val params = mapOf("name" to "n", "gender" to "1", "bir" to "19900307", "passid" to "")
        val fortune = api.fetchFortuneTab(params, ApiService.getBaseUrl()).execute().data
        assertEquals(2, fortune.daily.size)
        assertTrue(fortune.daily[0].fortuneTotalIndex in 40..99)
        assertEquals(7, fortune.daily[0].getFortuneMoney()!!.getIndexList().size)
        // The same birth data asked for twice give the same weekly index, so the values follow the
        // input and do not change from call to call.
        val again = api.fetchFortuneTab(params, ApiService.getBaseUrl()).execute().data
        assertEquals(fortune.week.fortuneTotalIndex, again.week.fortuneTotalIndex)
        // Removing "bir" from the map leaves the other fields in place, and the request fails with
        // 400.
        assertEquals(400, api.fetchFortuneTab(params - "bir", ApiService.getBaseUrl()).execute().code)
    }

    @Test
    fun historyDreamsFestivalsAndHolidaysComeByTheirKeys() {
        assertEquals("中华人民共和国成立", api.fetchHistoryToday("10", "1").execute().data.events!![0].title)
        // Month 13 is out of range and gets 400.
        assertEquals(400, api.fetchHistoryToday("13", "1").execute().code)
        assertEquals("梦见龙", api.fetchDreamDetail("2", ApiService.getBaseUrl()).execute().data.name)
        // A dream id the data do not hold gets 404.
        assertEquals(404, api.fetchDreamDetail("999", ApiService.getBaseUrl()).execute().code)
        val festivals = api.fetchFesDetail("0").execute().data.fesDetail!!
        assertEquals("农历正月初一", festivals.data.first { it.festivalId == 21 }.showDate)
        // The version from the first answer, sent back, makes fesDetail null.
        assertNull(api.fetchFesDetail(festivals.ver.toString()).execute().data.fesDetail)
        val years = api.fetchStatutoryHoliday("0", ApiService.getBaseUrl()).execute().data.holiday!!.data
        assertEquals("2026-02-15", years.first { it.year == 2026 }.data!!.first { it.name == "春节" }.hStart)
    }

    @Test
    fun weatherIsAWeekFromTodayForTheCity() {
        val info = api.fetchWeather("101020100", "0").execute().data.weatherInfo!!
        assertEquals("上海", info.cityName)
        assertEquals(7, info.weather!!.size)
        // The first of the seven days is today's date in the same yyyy-MM-dd form.
        assertEquals(java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date()), info.weather!![0].time)
        // A city of the city database without a week of its own in the data gets one made for it.
        assertEquals("深圳", api.fetchWeather("101280601", "0").execute().data.weatherInfo!!.cityName)
        // An id that is not in the city database gets 404.
        assertEquals(404, api.fetchWeather("1", "0").execute().code)
        assertEquals("101010100", api.fetchLocation(ApiService.getBaseUrl()).execute().data.cityId)
    }

    @Test
    fun upgradeAndPushConfigFollowTheRequest() {
        val upgrade = api.fetchUpgradeInfo().execute().data
        assertEquals(20, upgrade.versionCode)
        assertTrue(upgrade.downloadUrl!!.startsWith(StubServer.baseUrl()))
        assertTrue(api.fetchLocalPushConfig().execute().data.pushMsgList!!.isNotEmpty())
    }

    @Test
    fun signInPagesAndCloseAccountStayOnThisMachine() {
        // The privacy page is fetched from the host URL, not the API base URL.
        assertTrue(api.fetchExternalPage(ApiService.getHostUrl() + ApiService.getPrivacyUrl()).execute().contains("隐私政策"))
        assertEquals("0", api.checkCalendar().execute())
        val oauth = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
        // The authorization code "c1" is exchanged for a token whose openid and access_token feed
        // the user-info request.
        val token = JSONObject(api.fetchExternalPage(oauth + "c1&grant_type=authorization_code").execute())
        val openId = token.getString("openid")
        val user = JSONObject(api.fetchExternalContent(
            "https://api.weixin.qq.com/sns/userinfo?access_token=" + token.getString("access_token") + "&openid=" + openId).execute())
        assertEquals(openId, user.getString("openid"))
        // The same code a second time gives an error object, so a code works only once.
        assertTrue(JSONObject(api.fetchExternalPage(oauth + "c1&grant_type=authorization_code").execute()).has("errcode"))
        assertEquals(200, api.closeAccount(openId).execute().code)
        // The account is gone after the first close, so closing it again gives 404.
        assertEquals(404, api.closeAccount(openId).execute().code)
    }
}

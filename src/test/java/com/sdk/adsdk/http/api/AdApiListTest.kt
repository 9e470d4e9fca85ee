package com.sdk.adsdk.http.api

import appbase.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StubServer

/** The ad SDK's calls, as AdApiList declares them, against the ad-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdApiListTest {

    private val api = AdSdkApi.get()

    /**
     * The server starts once, inside the test (its TLS takes the host's providers then); until the manifest names
     * the app's Application, the http layer's network check needs the context here.
     */
    @Before
    fun pointAtServer() {
        AppContextHolder.context = RuntimeEnvironment.getApplication()
        StubServer.start()
        AdApiList.VALID_API = StubServer.adApiUrl()
        AdApiList.URGENT_API = StubServer.adApiUrl()
    }

    @Test
    fun strategiesComeByAdPosition() {
        val splash = api.fetchAdStrategy("1001", 1101).execute().data
        assertEquals(101, splash.adRuleId)
        assertEquals(2, splash.adList!!.size)
        assertTrue(splash.isStrategyActive())
        assertEquals(0, api.fetchAdStrategy("1001", 99).execute().data.adSwitch)
        assertEquals(5, api.fetchAdInterstitialStrategy("1001", 1201, mapOf()).execute().data.timesLimitDaily)
        assertEquals(1, api.fetchAdInteractive("1001", 1503, mapOf()).execute().data.adInteractive!!.data.size)
    }

    @Test
    fun initConfigAndReportedEventsReachTheServer() {
        val init = api.fetchInitConfig(mapOf("appId" to "1001", "verBdInfoChannels" to "0", "verLunar" to "0")).execute().data
        assertEquals(StubServer.baseUrl(), init.serverDomain)
        assertEquals(3, init.bdInfoChannels!!.data.size)
        assertEquals(200, api.reportAdEvent("[{\"eventType\":1,\"adPos\":7}]").execute().code)
        assertEquals(7, StubServer.reportedAdEvents().last().get("adPos").asInt)
        assertEquals(400, api.reportAdEvent("not json").execute().code)
    }
}

/*
 * Loads the almanac tab through HuangLiDataLoader against AppApiOnStubServer and checks the row
 * list handed to onDataLoaded. It expects a ShiChenEntity first, an AdFeedParams second, then the
 * server's cards in order by title.
 */
package loader

import ad.feed.AdFeedParams
import android.os.Looper
import android.util.Pair
import app.api.AppApiOnStubServer
import app.prefs.HuangLiPrefs
import calendar.tab.HuangLiTabCallback
import com.ralrazo.http.entity.card.CardCommon
import com.ralrazo.http.entity.tab.HuangLiTabEntity
import model.HuangLiInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shichen.ShiChenEntity

/** The almanac tab's list below the day's detail, from the backend stand-in's HuangLiTab. */
@RunWith(RobolectricTestRunner::class)
class HuangLiDataLoaderTest {

    @Test
    fun theTabListsThePeriodsCardAnAdAndTheServersCards() {
        AppApiOnStubServer.start()

        var loaded: Pair<HuangLiTabEntity, List<Any>>? = null
        HuangLiDataLoader(object : HuangLiTabCallback {
            override fun onDataLoaded(data: Pair<HuangLiTabEntity, List<Any>>) { loaded = data }
            override fun onInfoLoaded(info: HuangLiInfo) {}
        }).load()
        // The result may come through the main looper, which Robolectric runs only when idled. The
        // test idles it in 20 ms steps for up to 20 seconds; if time runs out, loaded stays null
        // and the !! below throws.
        val end = System.currentTimeMillis() + 20000
        while (loaded == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val rows = loaded!!.second

        assertTrue(rows[0] is ShiChenEntity && rows[1] is AdFeedParams)
        assertEquals(listOf("黄历工具", "精选"), rows.drop(2).map { (it as CardCommon).cardTitle })
        // The server's unlock threshold for the term meanings is kept.
        assertEquals(3, HuangLiPrefs.getHuangLiInterpretUnlockTimes())
    }
}

/*
 * Runs HistoryTodayPresenter against AppApiOnStubServer for 1 October, passed as 10 and 1, and
 * checks the rows it hands to DataCallback. The load finishes asynchronously. The test therefore
 * idles the Robolectric main looper in 20 ms steps for up to 20 seconds, until a callback has set
 * rows. The result is a flat list of Label section headers and NamedValue entries, with an
 * AdFeedParams row after the events and a HeaderCard at the end.
 */
package app.history

import ad.feed.AdFeedParams
import android.os.Looper
import app.api.AppApiOnStubServer
import app.callback.DataCallback
import app.weather.model.HeaderCard
import model.Label
import model.NamedValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** History today: the backend stand-in's HistoryToday answer for 1 October, listed by section. */
@RunWith(RobolectricTestRunner::class)
class HistoryTodayPresenterTest {

    @Test
    fun aDaysHistoryIsListedBySectionWithAnAdAfterTheEvents() {
        AppApiOnStubServer.start()

        var rows: List<Any>? = null
        HistoryTodayPresenter(object : DataCallback {
            override fun onDataLoaded(data: List<Any>) { rows = data }
            // A position callback also ends the wait, leaving a one-element list in rows.
            override fun onPosition(pos: Int) { rows = listOf(pos) }
        }).loadHistory(10, 1)
        val end = System.currentTimeMillis() + 20000
        while (rows == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Throws if neither callback fired within the 20 seconds.
        val list = rows!!

        // No births that day: events (two, the first flagged), their ad, commemorations, holidays.
        assertEquals("大事件", (list[0] as Label).text)
        val first = list[1] as NamedValue
        assertEquals("1949-10-01" to "中华人民共和国成立", first.name to first.value)
        // Only the first event row is enabled.
        assertTrue(first.enabled && !(list[2] as NamedValue).enabled)
        assertEquals(1314, (list[3] as AdFeedParams).feedIndex)
        assertEquals("纪念日", (list[4] as Label).text)
        assertEquals("国际老年人日", (list[5] as NamedValue).value)
        assertEquals("节假日", (list[6] as Label).text)
        assertEquals("国庆节", (list[7] as NamedValue).value)
        assertTrue(list.last() is HeaderCard)
        // Nine rows: three labels, four values, one ad and one header card.
        assertEquals(9, list.size)
    }
}

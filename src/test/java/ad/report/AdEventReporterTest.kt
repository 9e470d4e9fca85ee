/*
 * Tests the ad event reporter against the stub server: events are stored in the ad database,
 * uploaded by hand, marked reported once the server has them, and deleted on a later upload.
 * Database reads run on one worker thread, and each wait drains the main looper so queued
 * callbacks run. A second test aims the API at an unreachable address so a failed batch stays
 * unreported until the next upload succeeds.
 */
package ad.report

import android.os.Looper
import appbase.AppContextHolder
import com.sdk.adsdk.database.AdSdkDb
import com.sdk.adsdk.database.report.AdEvent
import com.sdk.adsdk.http.api.AdApiList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AdEventReporterTest {

    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun setUp() {
        AppContextHolder.context = RuntimeEnvironment.getApplication()
        StubServer.start()
        // Each test starts with the API aimed at the stub server, since the retry test changes
        // this static field.
        AdApiList.VALID_API = StubServer.adApiUrl()
        AdSdkDb.init(RuntimeEnvironment.getApplication())
    }

    /** Room refuses the main thread, which is the test's. */
    private fun <T> onWorker(block: () -> T): T = worker.submit(Callable { block() }).get()

    private fun events(): List<AdEvent> = onWorker { AdSdkDb.getInstance()!!.adEventDao().getAllEvents() }

    /**
     * Only reports whose invokeUniqueId equals the request id are counted, so other events the
     * server received do not interfere.
     */
    private fun sentFor(requestId: String) = StubServer.reportedAdEvents().filter { it.get("invokeUniqueId")?.asString == requestId }

    /**
     * Unlike the interstitial test's helper, this fails the test after 10 s and names the
     * condition.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun eventsAreStoredThenSentThenCleared() {
        AdEventReporter.recordEvent("req-store", 1, 101, 1, "csj_splash_1", 4)
        AdEventReporter.recordEvent("req-store", 1, 101, 2, "gdt_splash_1", 5, "extra")
        await("two stored events") { events().size == 2 }
        assertTrue(events().none { it.reported })

        onWorker { AdEventReporter.uploadPendingEvents() }
        await("the server to receive both and the rows to be marked") {
            sentFor("req-store").size == 2 && events().all { it.reported }
        }
        val sent = sentFor("req-store").associateBy { it.get("adSource").asInt }
        assertEquals(4, sent.getValue(1).get("eventType").asInt)
        assertEquals("gdt_splash_1", sent.getValue(2).get("adId").asString)
        assertEquals(101, sent.getValue(2).get("adRuleId").asInt)
        assertEquals("extra", sent.getValue(2).get("extra").asString)

        // The next round deletes what the server took.
        onWorker { AdEventReporter.uploadPendingEvents() }
        assertTrue(events().isEmpty())
    }

    @Test
    fun aBatchTheServerDidNotTakeStaysAndIsSentNextRound() {
        // The upload goes to port 1 on the loopback address, where the stub server is not
        // listening, so the server receives nothing.
        AdApiList.VALID_API = "http://127.0.0.1:1" + AdApiList.URL_PATH
        AdEventReporter.recordEvent("req-retry", 3, 103, 2, "gdt_feed_1", 4)
        await("the stored event") { events().size == 1 }
        onWorker { AdEventReporter.uploadPendingEvents() }
        // A failed upload gives no signal to wait on, so the test sleeps a fixed second and drains
        // the looper before checking the row.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(events().single().reported)
        assertTrue(sentFor("req-retry").isEmpty())

        AdApiList.VALID_API = StubServer.adApiUrl()
        onWorker { AdEventReporter.uploadPendingEvents() }
        await("the resent event") { sentFor("req-retry").size == 1 && events().single().reported }
    }
}

/*
 * Tests how two screens count their openings per day and ask for a reward video once the count is
 * used up. Each test starts AdSdkOnStubServer and AppApiOnStubServer, loads the config that
 * carries the count, and waits until its preference reads 3. opensFreelyThenAfterTheVideo then
 * opens the screen four times and checks which openings start it at once. idleUntil drives the
 * main looper while the config request and the video finish.
 */
package calendar.unlock

import ad.AdSdkOnStubServer
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.AppApiOnStubServer
import app.util2.SharedPrefsHelper
import com.evtelix.calendar.R
import com.ralrazo.home.huangli.view.HuangLiDetailView
import com.ralrazo.interpret.HuangLiInterpretActivity
import com.ralrazo.telderix.activity.TeldeRixQueryActivity
import com.ralrazo.telderix.activity.TeldeRixQueryResultActivity
import loader.HuangLiDataLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import startup.config.ConfigRepository
import java.time.Duration

/**
 * The video unlocks as the backend stand-in sets them (3 a day): the first two openings pass, the third
 * comes only after the dialog's reward video (CSJ, not started here, gives way to GDT), the later ones pass.
 */
@RunWith(RobolectricTestRunner::class)
class VideoUnlockDialogTest {

    private fun idleUntil(done: () -> Boolean) {
        // Polls every 20 ms for up to 10 s. On timeout it returns quietly, and the next assertion
        // fails instead.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Each call removes the intent it returns, so two calls never see the same start.
     */
    private fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun clickText(view: View, text: String): Boolean {
        // Searches depth-first for an exact text match, and only the first matching view is
        // clicked.
        if (view is TextView && view.text.toString() == text) return view.performClick()
        if (view is ViewGroup) for (i in 0 until view.childCount) if (clickText(view.getChildAt(i), text)) return true
        return false
    }

    /** Opens a screen four times from the host, the third time through the dialog's video, closed once seen. */
    private fun opensFreelyThenAfterTheVideo(host: Activity, screen: Class<*>, open: () -> Unit) {
        repeat(2) {
            open()
            assertEquals(screen.name, started()?.component?.className)
        }
        open()
        // Nothing starts on the third opening; the dialog shown instead is the latest one.
        assertNull(started())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        var next: Intent? = null
        // The intent is captured inside the condition because started() consumes it, so a second
        // call would return null.
        idleUntil { started()?.also { next = it } != null }
        assertEquals(screen.name, next?.component?.className)
        // Watched to its end (8 s), the video is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // The close control is found by its label in the host activity's window.
        clickText(host.window.decorView, "关闭")
        open()
        assertEquals(screen.name, started()?.component?.className)
    }

    @Test
    fun theLuckyDayResultOpensAfterTheVideoOnceTheDaysCountIsReached() {
        AdSdkOnStubServer.start()
        AppApiOnStubServer.start()
        ConfigRepository.requestCommonConfig()
        // -1 marks a preference not yet written, so this waits until the config response has been
        // stored.
        idleUntil { SharedPrefsHelper.get("preferences_common_config", "key_times_unlock_luckyday", -1) == 3 }

        val query = Robolectric.buildActivity(TeldeRixQueryActivity::class.java).setup().get()
        // Each opening is a key click on the query page, and the screen being counted is its
        // result page.
        opensFreelyThenAfterTheVideo(query, TeldeRixQueryResultActivity::class.java) { query.onKeyClicked("嫁娶", true) }
    }

    @Test
    fun theInterpretationUnlockedByTheVideoStaysOpenForTheDay() {
        val activity = AdSdkOnStubServer.start()
        AppApiOnStubServer.start()
        HuangLiDataLoader(null).load()
        // Here the count arrives with HuangLiDataLoader's load, under its own preference, whose
        // default is 0.
        idleUntil { SharedPrefsHelper.get("preferences_huangli_tab", "key_times_unlock_huangli_interpret", 0) == 3 }

        val view = HuangLiDetailView(activity)
        // The host is the activity that AdSdkOnStubServer.start() returned, and each opening goes
        // through HuangLiDetailView.showInterpret.
        opensFreelyThenAfterTheVideo(activity, HuangLiInterpretActivity::class.java) { HuangLiDetailView.showInterpret(view, 0, "") }
    }
}

/*
 * Runs SplashActivity as the launcher starts it, against the local test server, and watches which
 * activity it starts next. settle advances the paused main looper in quarter-second steps while
 * real time passes for background work, and returns the first activity start it sees. click
 * searches a view tree for a text view with exactly the given text. The three tests cover
 * agreeing, where home is reached and a second launch shows no consent dialog; declining, where
 * the splash finishes and starts nothing; and a return from the background after the hot-start
 * interval, which brings the splash back flagged as a hot start.
 */
package com.ralrazo.startup

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drataro.epermission.PermissionActivity
import com.evtelix.calendar.R
import com.ralrazo.home.view.HomeActivity
import com.sdk.adsdk.http.api.AdApiList
import app.prefs.AppRecordPrefs
import app.prefs.CommonConfigPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.time.Duration

/** Start-up as the launcher runs it: privacy consent on a first run, the splash ads, then home. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun setUp() {
        StubServer.start()
        // Both ad endpoints are pointed at the local server before each test, so the splash's ad
        // requests are answered there.
        AdApiList.VALID_API = StubServer.adApiUrl()
        AdApiList.URGENT_API = StubServer.adApiUrl()
    }

    private fun launch() = Robolectric.buildActivity(
        SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    ).setup()

    /**
     * Each of seconds * 4 rounds sleeps 100 ms of wall time and advances the main looper 250 ms,
     * so settle(1) moves the looper clock one second. It returns as soon as an activity start is
     * queued, or null after all rounds.
     */
    private fun settle(seconds: Int): Intent? {
        repeat(seconds * 4) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) return next
        }
        return null
    }

    private fun click(view: View, text: String): Boolean {
        // Depth first: the first matching text view is clicked and its performClick result
        // returned; a view group returns true as soon as one child matches.
        if (view is TextView && view.text.toString() == text) return view.performClick()
        if (view is ViewGroup) for (i in 0 until view.childCount) if (click(view.getChildAt(i), text)) return true
        return false
    }

    private fun answerConsent(agree: Boolean) {
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull("a first run asks for the privacy consent", dialog)
        val app = RuntimeEnvironment.getApplication()
        val text = app.getString(if (agree) R.string.privacy_confirm else R.string.privacy_cancel)
        // The dialog's decor view is searched, so the button is found by its label rather than by
        // an id.
        assertTrue(click(dialog.window!!.decorView, text))
    }

    /**
     * Home's start opens screens of its own (the upgrade notice, the runtime permission request)
     * over its first seconds; the user denies the permissions.
     */
    private fun answerHomeStartScreens(home: ActivityController<HomeActivity>) {
        repeat(6) {
            val next = settle(1)
            // Only the permission screen is built and answered; any other started activity, such
            // as the upgrade notice, is taken from the queue by settle and left unbuilt.
            if (next?.component?.className == PermissionActivity::class.java.name) {
                // Home pauses while the permission screen runs and resumes before that screen is
                // stopped and destroyed, in the order Android uses when one activity covers
                // another and then closes.
                home.pause()
                val screen = Robolectric.buildActivity(PermissionActivity::class.java, next).setup()
                val asked = shadowOf(screen.get()).lastRequestedPermission
                // Every permission the screen asked for is answered as denied, with one result per
                // requested permission.
                screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
                screen.pause()
                home.resume()
                screen.stop().destroy()
            }
        }
    }

    @Test
    fun agreeingReachesHomeAndTheNextStartSkipsTheConsent() {
        launch()
        answerConsent(true)
        val next = settle(30)
        assertEquals(HomeActivity::class.java.name, next?.component?.className)

        // Clearing the recorded dialogs means the null check below sees only what the second
        // launch shows.
        ShadowDialog.reset()
        launch()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun decliningLeavesWithoutHome() {
        val splash = launch()
        answerConsent(false)
        var next = settle(5)
        // the dialog may first show its second notice; declining that too ends the start
        if (!splash.get().isFinishing) {
            answerConsent(false)
            next = settle(5)
        }
        // Declining must finish the splash, and no activity may have been started during either
        // wait.
        assertTrue(splash.get().isFinishing)
        assertNull(next)
    }

    @Test
    fun aReturnFromTheBackgroundShowsTheSplashAgain() {
        val splash = launch()
        answerConsent(true)
        val home = Robolectric.buildActivity(HomeActivity::class.java, settle(30)).setup()
        // The splash is torn down once home is built, so only home takes part in the background
        // return.
        splash.pause().stop().destroy()
        answerHomeStartScreens(home)
        home.pause().stop()
        // a minute longer away than the configured hot-start interval
        AppRecordPrefs.saveSwitchToBackgroundTime(System.currentTimeMillis() - CommonConfigPrefs.hotStartSplashInterval - 60_000L)
        // Home comes back to the foreground with the saved background time already past the
        // interval, so the next start must be the splash carrying the hot-start extra.
        home.restart().start().resume()
        val next = settle(1)
        assertEquals(SplashActivity::class.java.name, next?.component?.className)
        assertTrue(next!!.getBooleanExtra("key_is_hot_start", false))
    }
}

/*
 * Exercises UpgradeManager against AppApiOnStubServer. checkUpgrade(true) is expected to start
 * UpgradeDialogActivity with the fetched UpgradeInfo, and confirming there starts an installer on
 * a content URI. nextStarted() polls for each of these activities, which start asynchronously.
 * shouldUpgrade is checked by direct calls.
 */
package app.upgrade

import android.content.Intent
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import app.api.AppApiOnStubServer
import appbase.AppContextHolder
import com.evtelix.calendar.R
import com.ralrazo.http.entity.UpgradeInfo
import com.ralrazo.upgrade.view.UpgradeDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The upgrade check (Update/Index of the backend stand-in, which holds version 20; the app is 18). */
@RunWith(RobolectricTestRunner::class)
class UpgradeManagerTest {

    /**
     * The check and the download finish off the test thread, so this idles the main looper and
     * sleeps 20 ms between looks, for up to 20 s. On timeout it returns null, which the callers'
     * !! turns into a failure.
     */
    private fun nextStarted(): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 20000
        var started = app.nextStartedActivity
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            started = app.nextStartedActivity
        }
        return started
    }

    @Test
    fun aManualCheckFindingANewerVersionOpensThePromptDialog() {
        AppApiOnStubServer.start()

        UpgradeManager.checkUpgrade(true)
        val started = nextStarted()
        // nextStartedActivity also removes the intent from Robolectric's queue, so each started
        // activity is seen exactly once.
        assertEquals(UpgradeDialogActivity::class.java.name, started!!.component!!.className)
        assertEquals(1, started.getIntExtra("key_extra_dialog_type", 0))
        @Suppress("DEPRECATION")
        assertEquals(20, (started.getSerializableExtra("key_extra_upgrade_info") as UpgradeInfo).versionCode)
    }

    @Test
    fun confirmingTheUpgradeOpensTheInstallerOnTheDownloadedPackage() {
        AppApiOnStubServer.start()
        UpgradeManager.checkUpgrade(true)
        // The prompt is built from the very intent the check started, so it receives the same
        // extras.
        val prompt = Robolectric.buildActivity(UpgradeDialogActivity::class.java, nextStarted()).setup().get()
        prompt.findViewById<View>(R.id.tv_upgrade_confirm).performClick()

        val installer = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, installer.action)
        // Handed over through the app's file provider, which the installer asks for the package.
        val uri = installer.data!!
        // A content scheme rather than a file scheme means the package is served by a
        // ContentProvider that the installer can query.
        assertEquals("content", uri.scheme)
        RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("calendar-2.0.0.apk", it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            // "package 2.0.0" is 13 characters, so the expected size is 13 bytes.
            assertEquals("package 2.0.0".length.toLong(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
    }

    @Test
    fun theSameVersionShowsNothingAndAForcedOneShowsEvenOnAnAutomaticCheck() {
        // Only the application context is set here; no server is started for these direct calls.
        AppContextHolder.context = RuntimeEnvironment.getApplication()
        assertFalse(UpgradeManager.shouldUpgrade(true, 1, 18))
        assertTrue(UpgradeManager.shouldUpgrade(false, 2, 20))
        assertFalse(UpgradeManager.shouldUpgrade(false, 3, 20))
    }
}

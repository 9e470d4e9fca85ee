package app.upgrade

import android.os.Looper
import app.api.AppApiOnStubServer
import appbase.AppContextHolder
import com.ralrazo.http.entity.UpgradeInfo
import com.ralrazo.upgrade.view.UpgradeDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The upgrade check (Update/Index of the backend stand-in, which holds version 20; the app is 18). */
@RunWith(RobolectricTestRunner::class)
class UpgradeManagerTest {

    @Test
    fun aManualCheckFindingANewerVersionOpensThePromptDialog() {
        AppApiOnStubServer.start()

        UpgradeManager.checkUpgrade(true)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 20000
        var started = app.nextStartedActivity
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            started = app.nextStartedActivity
        }
        assertEquals(UpgradeDialogActivity::class.java.name, started!!.component!!.className)
        assertEquals(1, started.getIntExtra("key_extra_dialog_type", 0))
        @Suppress("DEPRECATION")
        assertEquals(20, (started.getSerializableExtra("key_extra_upgrade_info") as UpgradeInfo).versionCode)
    }

    @Test
    fun theSameVersionShowsNothingAndAForcedOneShowsEvenOnAnAutomaticCheck() {
        AppContextHolder.context = RuntimeEnvironment.getApplication()
        assertFalse(UpgradeManager.shouldUpgrade(true, 1, 18))
        assertTrue(UpgradeManager.shouldUpgrade(false, 2, 20))
        assertFalse(UpgradeManager.shouldUpgrade(false, 3, 20))
    }
}

package app.prefs

import app.util2.SharedPrefsHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The exit dialog on leaving home: at most the configured number of shows a day (one by default). */
@RunWith(RobolectricTestRunner::class)
class CommonConfigPrefsTest {

    @Test
    fun yesterdaysShowsDoNotCountToday() {
        CommonConfigPrefs.increaseExitDialogShowRecord()
        assertFalse(CommonConfigPrefs.shouldShowExitDialog())

        // the same record, kept from a show a day ago
        val dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L
        SharedPrefsHelper.put("preferences_common_config", "key_exit_dialog_show_record", packTimesAndTime(1, dayAgo))
        assertTrue(CommonConfigPrefs.shouldShowExitDialog())
    }
}

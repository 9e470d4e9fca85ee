package startup.config

import android.os.Looper
import app.api.AppApiOnStubServer
import app.calendar.db.CityDatabase
import com.ralrazo.database.DreamDbHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start's database update: the stand-in offers version 2 of the city and dream databases. */
@RunWith(RobolectricTestRunner::class)
class ConfigRepositoryTest {

    @Test
    fun aFirstStartDownloadsAndInstallsBothNewDatabases() {
        AppApiOnStubServer.start()
        // As the application's data set-up does at start: the bundled zips are unpacked.
        DreamDbHelper.upgradeDatabaseIfNeeded()
        CityDatabase.unzipBundledDatabase()
        DreamDbHelper.restoreDefaultDatabase()
        assertEquals(listOf(1, 1), listOf(CityDatabase.getDataVersion(), DreamDbHelper.getDataVersion()))

        ConfigRepository.requestDbFiles()
        val end = System.currentTimeMillis() + 20000
        while ((CityDatabase.getDataVersion() < 2 || DreamDbHelper.getDataVersion() < 2) &&
            System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(listOf(2, 2), listOf(CityDatabase.getDataVersion(), DreamDbHelper.getDataVersion()))
        assertEquals("梦见老虎", DreamDbHelper.searchDreams("老虎", 50).single().name)
        assertEquals("101280101", CityDatabase.findCityByName("广州", false).cityId)
    }

    /** Home's resume asks for the startup config again while none is valid: none has come yet, at first. */
    @Test
    fun noStartupConfigYetIsNotAValidOneUntilOneHasCome() {
        assertFalse(ConfigRepository.isCacheValid(ConfigRepository.getLastStartupTime()))

        AppApiOnStubServer.start()
        ConfigRepository.requestStartupConfig(false)
        val end = System.currentTimeMillis() + 20000
        while (ConfigRepository.getLastStartupTime() == 0L && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(ConfigRepository.isCacheValid(ConfigRepository.getLastStartupTime()))
    }
}

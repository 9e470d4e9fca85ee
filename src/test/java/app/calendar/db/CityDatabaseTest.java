/*
 * Checks the city database unpacked from the bundled asset: lookups by name, id and Latin letters,
 * short names, replacing a city.db that lacks its table, and provinces and municipalities listed
 * through their leader cities. Setup waits for app start-up, clears CityDatabase's static handle
 * and unpacks again, so each test opens the database anew.
 */
package app.calendar.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.city.CityAbbreviations;
import appbase.AppContextHolder;
import city.model.CityInfo;
import com.ralrazo.app.AppStartUp;

@RunWith(RobolectricTestRunner.class)
public class CityDatabaseTest {
    private Context context;

    @Before
    public void setUp() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        // Start-up work is awaited before the context is set and the database is touched.
        AppStartUp.await(RuntimeEnvironment.getApplication());
        AppContextHolder.context = context;
        // Clears any handle a previous test left in the static field.
        CityDatabase.database = null;
        // The bundled asset city_db.zip is unpacked on first use, as the app does.
        CityDatabase.unzipBundledDatabase();
    }

    @Test
    public void aCityIsFoundByNameAndByAbbreviation() {
        assertTrue(CityDatabase.isDatabaseReady());
        CityInfo guangzhou = CityDatabase.findCityByName("广州", false);
        assertEquals("101280101", guangzhou.getCityId());
        assertEquals("广东", guangzhou.getProvinceZh());
        // A search with Latin letters puts 广州 first among at most 50 results.
        List<CityInfo> found = CityDatabase.searchCities("guang", 50);
        assertEquals("广州", found.get(0).getCityZh());

        CityInfo banna = CityDatabase.findCityById("101291601", null, false);
        // The abbreviation table is loaded before the first short-name lookup.
        CityAbbreviations.loadAbbreviations();
        assertEquals("西双版纳", CityAbbreviations.getShortCityName(context, banna.getCityZh(), banna.getCityId()));
        // Short names stay as they are.
        assertEquals("广州", CityAbbreviations.getShortCityName(context, "广州", "101280101"));
    }

    @Test
    public void aCityFileWithoutItsTableIsReplacedByTheBundledOne() {
        // A city.db that holds no city table, in place of the installed one.
        if (CityDatabase.database != null) CityDatabase.database.close();
        CityDatabase.database = null;
        File cityDb = context.getDatabasePath("city.db");
        cityDb.delete();
        // Opening and closing at once leaves a valid but empty database file under the installed
        // name.
        SQLiteDatabase.openOrCreateDatabase(cityDb, null).close();

        // Unpacking has to notice the missing table and put the bundled database in its place.
        CityDatabase.unzipBundledDatabase();
        assertTrue(CityDatabase.isDatabaseReady());
        assertEquals("101280101", CityDatabase.findCityByName("广州", false).getCityId());
    }

    @Test
    public void aMunicipalitysDistrictsAreListedUnderIt() {
        assertTrue(CityDatabase.isMunicipality("北京"));
        assertFalse(CityDatabase.isMunicipality("广州"));
        assertEquals("北京", CityDatabase.getProvinces(true).get(0));
        ArrayList<CityInfo> districts = CityDatabase.findCitiesByLeader("北京");
        assertEquals("北京", districts.get(0).getCityZh());
        // The district list includes 北京 itself as its first entry, making three in all.
        assertEquals(3, districts.size());
        for (CityInfo district : districts) {
            assertEquals("北京", district.getProvinceZh());
        }
        // A province's cities are its leaders; Guangzhou's districts hang under Guangzhou.
        assertEquals(2, CityDatabase.getLeadersByProvince("广东", true).size());
        assertEquals(3, CityDatabase.findCitiesByLeader("广州").size());
    }
}

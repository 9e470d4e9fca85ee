/*
 * Checks that a city saved through UserCityStore outlives its in-memory copy. The bundled city
 * database is unzipped first so findCityById can build the CityInfo. The static userCity cache is
 * then cleared, and getUserCity must rebuild the same city, with its Chinese name, from what was
 * stored. Saving must also send the city-changed broadcast, read here as the last broadcast the
 * Robolectric application recorded.
 */
package app.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.calendar.db.CityDatabase;
import city.model.CityInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCityStoreTest {

    @Test
    public void theChosenCityIsKeptAndRebuiltFromTheCityDatabase() {
        Application context = RuntimeEnvironment.getApplication();
        CityDatabase.unzipBundledDatabase();
        CityInfo guangzhou = CityDatabase.findCityById("101280101", null, false);

        UserCityStore.saveUserCity(context, guangzhou);
        // As after a restart: only the stored id is left.
        UserCityStore.userCity = null;
        CityInfo back = UserCityStore.getUserCity(context);

        assertEquals("101280101", back.getCityId());
        assertEquals("广州", back.getCityZh());
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals("com.evtelix.calendar.action.city_changed", sent.get(sent.size() - 1).getAction());
    }
}

package location;

import android.content.Context;
import android.location.LocationManager;

import com.base.http.BaseHttp;
import com.base.http.Call;
import com.base.http.Callback;
import com.base.http.bean.Response;
import com.ralrazo.http.entity.weather.LocationCity;

import app.api.ApiProvider;
import app.api.ApiService;
import app.calendar.db.CityDatabase;
import appbase.AppContextHolder;
import city.model.CityInfo;

/**
 * Locates the device's city: Android's location service must have a provider on, then the
 * backend's Weather/Location names the city id, which is looked up in the city database.
 */
public class LocationHelper {
    private final LocationCallback callback;
    /** Counts requests; a result is delivered only while its request is the latest one. */
    private int requestId;

    public LocationHelper(LocationCallback callback) {
        this.callback = callback;
    }

    public void start() {
        stop();
        Context context = AppContextHolder.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            callback.onLocateFailed();
            return;
        }
        final int id = requestId;
        ApiProvider.ApiProviderFactory.getApi().fetchLocation(ApiService.ApiUrls.getBaseUrl()).enqueue(new Callback<Response<LocationCity>>() {
            @Override
            public void onResponse(Call<Response<LocationCity>> c, Response<LocationCity> response) {
                if (id != requestId) return;
                CityInfo city = null;
                if (response != null && BaseHttp.responseOK(response) && response.getData() != null) {
                    city = CityDatabase.findCityById(response.getData().getCityId(), "city", false);
                }
                if (city != null) {
                    callback.onLocated(city);
                } else {
                    callback.onLocateFailed();
                }
            }

            @Override
            public void onFailure(Call<Response<LocationCity>> c, Throwable t) {
                if (id != requestId) return;
                callback.onLocateFailed();
            }
        });
    }

    /** Drops the request in flight, if any; its result is not delivered. */
    public void stop() {
        requestId++;
    }
}

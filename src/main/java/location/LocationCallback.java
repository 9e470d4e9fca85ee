package location;

import city.model.CityInfo;

/**
 * The result of one LocationHelper request.
 */
public interface LocationCallback {
    /** The city the device is in, as the city database holds it. */
    void onLocated(CityInfo cityInfo);

    /** Location is off, or the city could not be resolved. */
    void onLocateFailed();
}

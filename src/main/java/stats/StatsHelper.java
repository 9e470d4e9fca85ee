package stats;

import analytics.Analytics;

/**
 * The name that the calendar tab gives {@link Analytics}; the methods are Analytics'.
 */
public final class StatsHelper extends Analytics {

    private StatsHelper() {
    }
}

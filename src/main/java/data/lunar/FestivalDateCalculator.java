package data.lunar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import lunar.LunarCalendar;

/**
 * The moment of a solar term in a year, from its name: the tropical year and the term's minute
 * offset counted from the base moment of 1900-01-06 02:05 UTC, in the device's time zone.
 */
public class FestivalDateCalculator {
    private static final double TROPICAL_YEAR_MILLIS = 3.15569259747E10;

    /** Null when the name is no solar term. */
    public Calendar getFestivalDate(int year, String solarTermName) {
        int term = -1;
        for (int i = 0; i < LunarCalendar.SOLAR_TERM_NAMES.length; i++) {
            if (LunarCalendar.SOLAR_TERM_NAMES[i].equals(solarTermName)) {
                term = i;
                break;
            }
        }
        if (term < 0) {
            return null;
        }
        Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(1900, Calendar.JANUARY, 6, 2, 5, 0);
        long millis = base.getTimeInMillis() + (long) ((year - 1900) * TROPICAL_YEAR_MILLIS)
                + LunarCalendar.SOLAR_TERM_MINUTES[term] * 60000L;
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(millis);
        return result;
    }
}

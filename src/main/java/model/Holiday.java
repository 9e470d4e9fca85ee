package model;

import app.navigation.CalendarUtils;

import java.util.Calendar;
import java.util.List;

/**
 * One statutory holiday of a year: its day, the days off from restStart to restEnd, and the
 * adjusted workdays, in date order.
 */
public class Holiday {
    private final String name;
    private final Calendar date;
    private final Calendar restStart;
    private final Calendar restEnd;
    private final List<Calendar> workDays;

    public Holiday(String name, Calendar date, Calendar restStart, Calendar restEnd, List<Calendar> workDays) {
        this.name = name;
        this.date = date;
        this.restStart = restStart;
        this.restEnd = restEnd;
        this.workDays = workDays;
    }

    public String getName() {
        return name;
    }

    public Calendar getDate() {
        return date;
    }

    public Calendar getRestStart() {
        return restStart;
    }

    public Calendar getRestEnd() {
        return restEnd;
    }

    public List<Calendar> getWorkDays() {
        return workDays;
    }

    /** Days off, both ends counted: 0 when the rest period is unknown. */
    public int getDayCount() {
        if (restStart == null || restEnd == null) {
            return 0;
        }
        return (int) CalendarUtils.daysBetween(restStart.getTimeInMillis(), restEnd.getTimeInMillis()) + 1;
    }

    /** True when the day lies within the days off. */
    public boolean isOnHoliday(Calendar day) {
        if (day == null || restStart == null || restEnd == null) {
            return false;
        }
        return CalendarUtils.daysBetween(restStart.getTimeInMillis(), day.getTimeInMillis()) >= 0
                && CalendarUtils.daysBetween(day.getTimeInMillis(), restEnd.getTimeInMillis()) >= 0;
    }
}

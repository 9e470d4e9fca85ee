package model;

import java.util.Calendar;

/**
 * One day found by the lucky-day query: its date, how many days from today, whether it is the
 * first match of its month and how many matches the month has.
 */
public class AlmanacEntry {
    private Calendar calendar;
    private int daysFromToday;
    private boolean first;
    private int totalCount;

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public int getDaysFromToday() {
        return daysFromToday;
    }

    public void setDaysFromToday(int daysFromToday) {
        this.daysFromToday = daysFromToday;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}

package calendar;

import java.util.Calendar;

import lunar.LunarCalendar;

/**
 * One dated item of the festival and solar term lists: its name, day, type, priority and
 * festival id (a solar term's id is its code, 1001..1024). Items sort by day.
 */
public class CalendarDay implements Comparable<CalendarDay> {
    private String name;
    private Calendar calendar;
    private int festivalId;
    private int type;
    private int priority;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getDate() {
        return calendar;
    }

    public void setDate(Calendar date) {
        this.calendar = date;
    }

    public void setTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        this.calendar = c;
    }

    public int getFestivalId() {
        return festivalId;
    }

    public void setFestivalId(int festivalId) {
        this.festivalId = festivalId;
    }

    public void setCode(int code) {
        this.festivalId = code;
    }

    /** Key of the item's image among the festival images, which are keyed by festival id. */
    public int getImageKey() {
        return festivalId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Whole days from today to the item's day: 0 today, negative when past. */
    public long getDaysLeft() {
        if (calendar == null) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        long from = LunarCalendar.toMillis(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        long to = LunarCalendar.toMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return (to - from) / 86400000L;
    }

    @Override
    public int compareTo(CalendarDay other) {
        long a = calendar == null ? 0 : calendar.getTimeInMillis();
        long b = other.calendar == null ? 0 : other.calendar.getTimeInMillis();
        return Long.compare(a, b);
    }
}

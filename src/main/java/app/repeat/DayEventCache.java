/*
 * Works out, for each calendar day, the title of one event falling on that day and caches it so
 * repeated lookups skip the scan. reload pulls every event through EventDao.getAllEvents, clears
 * the cache and precomputes the current year. getDayLabel checks the cache first, and on a miss
 * asks findClosestEvent and stores the answer through cacheDay. A marker string stands for "no
 * event" so that empty days are cached too. The day-matching rules mirror EventDao.getEventsOn.
 */
package app.repeat;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import reminder.Reminder;
import app.navigation.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DayEventCache {
    /**
     * Marker cached for days without events, because LruCache cannot hold null values; getDayLabel
     * turns it back into null for callers.
     */
    private static final String NONE = "#$%_calendar_%$#";
    /**
     * Keyed by CalendarUtils.getDayKey; with LruCache's default entry size of one, this holds up
     * to 3072 days before the least recently used are evicted.
     */
    public final LruCache<Integer, String> dayCache;
    /**
     * findClosestEvent reads this list, so replacing it without clear() leaves labels computed
     * from the old list in the cache.
     */
    public List<Reminder> events; // 初始存放所有事件

    public DayEventCache() {
        this.dayCache = new LruCache<>(3072);
        this.events = new ArrayList<>();
    }

    /**
     * Only the label cache is emptied; the events list stays as it is.
     */
    public void clear() {
        this.dayCache.evictAll();
    }

    /**
     * Month and day are zero-padded after a four-digit year, e.g. month 3, day 5 give "0305" after
     * the year; Locale.US keeps the digits ASCII so they can match the rdate text.
     */
    public final String formatDate(@NonNull Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return format.format(calendar.getTime());
    }

    /**
     * Returns null both for a cached marker and for a freshly computed day without events; any
     * other hit is the stored title.
     */
    public String getDayLabel(Calendar day) {
        String label;
        int key = CalendarUtils.getDayKey(day);
        label = this.dayCache.get(key);
        if (label != null) {
            return TextUtils.equals(label, NONE) ? null : label;
        }
        Reminder event = findClosestEvent(day);
        if (event == null) {
            cacheDay(key, NONE);
        } else {
            cacheDay(key, event.getTitle());
        }

        return event == null ? null : event.getTitle();
    }

    public void reload(Context context) {
        if (context == null) return;

        // A failed query returns null, and the early return then keeps the previous events and
        // cached labels.
        List<Reminder> events = EventDao.getAllEvents(context);
        if (events == null) return;

        this.clear();
        this.events = events; // 更新事件数据源
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        fillYear(year);
    }

    /**
     * Labels each day by advancing yearStart one day at a time while it is still before yearEnd;
     * days already cached are only read back.
     */
    public void fillYear(int year) {
        Calendar yearStart = Calendar.getInstance();
        yearStart.set(year, 0, 1, 0, 0);

        Calendar yearEnd = Calendar.getInstance();
        yearEnd.set(year, 11, 31, 0, 0);

        while (yearStart.before(yearEnd)) {
            getDayLabel(yearStart);
            yearStart.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Stores only when the key is absent, so the first label cached for a day wins until clear()
     * or eviction.
     */
    public final void cacheDay(int key, String content) {
        if (dayCache.get(key) == null) {
            dayCache.put(key, content);
        }
    }

    /**
     * 获取指定日期发生的事件中，时间离当前最近的一个。
     */
    public Reminder findClosestEvent(Calendar day) {
        // tmp first takes the event's start; for a repeat match it is moved to the target date
        // while keeping the event's time of day, so the distance below is measured to that
        // occurrence.
        Calendar tmp = Calendar.getInstance();
        final long now = Calendar.getInstance().getTimeInMillis();
        if (day == null || events == null) {
            return null;
        }
        Reminder closest = null;
        long closestTime = -1;
        for (final Reminder event : events) {
            tmp.setTimeInMillis(event.getDtStart());
            final Calendar s = Calendar.getInstance();
            s.setTimeInMillis(event.getDtStart());
            boolean addEvent = false;
            if (CalendarUtils.isSameDay(day, s)) {
                addEvent = true;
            } else {
                int tgY = day.get(Calendar.YEAR);
                int tgM = day.get(Calendar.MONTH);
                int tgD = day.get(Calendar.DAY_OF_MONTH);
                tmp.set(tgY, tgM, tgD);
                int sY = s.get(Calendar.YEAR);
                int sM = s.get(Calendar.MONTH);
                int sD = s.get(Calendar.DAY_OF_MONTH);
                RepeatTypes.RepeatType type = event.getRepeatType();
                if (type == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_YEAR) {
                    if (event.isRdate()) {
                        String rdate = event.getRdate();
                        String tg = formatDate(day);
                        if (!TextUtils.isEmpty(rdate) && rdate.contains(tg)) {
                            addEvent = true;
                        }
                    } else if (tgY >= sY && tgM == sM && tgD == sD) {
                        addEvent = true;
                    }
                } else if (type == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_MONTH) {
                    if (day.after(s) && tgD == sD) {
                        addEvent = true;
                    }
                } else if (type == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_WEEK) {
                    int tgWeek = day.get(Calendar.DAY_OF_WEEK);
                    int sWeek = s.get(Calendar.DAY_OF_WEEK);
                    if (day.after(s) && tgWeek == sWeek) {
                        addEvent = true;
                    }
                } else if (type == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_DAY) {
                    if (day.after(s)) {
                        addEvent = true;
                    }
                }
            }
            if (addEvent) {
                // 计算这一天最接近当前时间的事件
                long timeDifference = Math.abs(now - tmp.getTimeInMillis());
                // -1 means no candidate yet; the strict comparison keeps the earlier event on
                // ties, e.g. two events 30 minutes from now leave the first one chosen.
                if (closestTime == -1 || timeDifference < closestTime) {
                    closest = event;
                    closestTime = timeDifference;
                }
            }
        }
        return closest;
    }
}

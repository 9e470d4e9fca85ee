/*
 * Works out the label a calendar day shows, preferring festival, solar-term and plum-rain names
 * and falling back to the lunar date. buildDayInfo gathers candidate labels and lets applyLabel
 * rank them by priority into main and sub text; computeLunarDayInfo runs when there are none.
 * Results are kept in a shared LruCache keyed by CalendarUtils.getDateCode. cacheDayInfo never
 * replaces an existing entry, so the first value stored for a date stays until clearCache evicts
 * everything.
 */
package app.calendar.day;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.ralrazo.database.entity.FestivalEntity;

import data.lunar.FestivalManager;

import app.navigation.CalendarUtils;

import lunar.LunarCalendar;
import lunar.LunarCalendar2;

import java.util.Calendar;

public class DayInfoCache {
    /**
     * Each entry counts as size 1, so at most 3072 days are kept, and the least recently used
     * entries are dropped first.
     */
    public static final LruCache<Integer, DayInfo> dayInfoCache = new LruCache<>(3072);

    public static DayInfo getDayInfo(Calendar calendar) {
        DayInfo dayInfo = buildDayInfo(calendar);
        return dayInfo != null ? dayInfo : computeLunarDayInfo(calendar);
    }

    public static DayInfo buildDayInfo(@NonNull Calendar calendar) {
        DayInfo dayInfo = new DayInfo();
        FestivalManager.FestivalSlot slot = FestivalManager.getSlotForMillis(calendar.getTimeInMillis());
        String lunarDesc = LunarCalendar2.getSolarTermName(calendar);
        String plumRainDesc = FestivalManager.getPlumRainNameForMillis(calendar.getTimeInMillis());
        if (slot != null && !slot.isEmpty()) {
            if (slot.topFestival != null) {
                // A festival of type 2 is labelled with type 5 and any other festival with type 3;
                // this type also chooses the color in DayInfo.setType.
                int level = slot.topFestival.getType() == 2 ? 5 : 3;
                applyLabel(dayInfo, getFestivalLabel(slot.topFestival), level, slot.topFestival.getPriority(), slot.topFestival.getFestivalId());
            }
            if (slot.secondFestival != null) {
                int level = slot.secondFestival.getType() == 2 ? 5 : 3;
                applyLabel(dayInfo, getFestivalLabel(slot.secondFestival), level, slot.secondFestival.getPriority(), slot.secondFestival.getFestivalId());
            }
        }
        // The solar term is added with priority 40 and plum rain with priority 20, ranked against
        // festival priorities. For example, a festival at 30 is demoted to the sub label when the
        // solar term arrives at 40.
        if (!TextUtils.isEmpty(lunarDesc)) {
            addSubLabel(dayInfo, lunarDesc, 2, 40);
        }
        if (!TextUtils.isEmpty(plumRainDesc)) {
            addSubLabel(dayInfo, plumRainDesc, 4, 20);
        }
        // Null means the day has no special label, which makes getDayInfo fall back to the lunar
        // date.
        return TextUtils.isEmpty(dayInfo.getMainText()) ? null : dayInfo;
    }

    public static synchronized DayInfo computeLunarDayInfo(@NonNull Calendar calendar) {
        DayInfo result = new DayInfo();
        // Cloned because the window loop below moves the calendar, and the caller's instance must
        // stay unchanged. Fields 1, 2 and 5 are year, zero-based month and day of month, hence
        // month + 1 for the date code.
        Calendar c = (Calendar) calendar.clone();
        int year = c.get(1);
        int month = c.get(2);
        int day = c.get(5);
        int code = CalendarUtils.getDateCode(year, month + 1, day);
        DayInfo cache = dayInfoCache.get(Integer.valueOf(code));
        if (cache != null) {
            return cache;
        }
        // lunarDay[2] is the lunar day of the month, which decides the branch below.
        int[] lunarDay = LunarCalendar.solarToLunar(year, month, day);
        if (lunarDay == null) {
            result.setMainText("");
            return result;
        }
        if (lunarDay[2] <= 5) {
            // Early in a lunar month the first days are labelled together, since a day's text depends on the days before it
            c.add(5, -lunarDay[2]);
            boolean hasLunar = false;
            for (int i = 0; i < 5; i++) {
                c.add(5, 1);
                int calculateYear = c.get(1);
                int calculateMonth = c.get(2);
                int calculateDay = c.get(5);
                int startDay = CalendarUtils.getDateCode(calculateYear, calculateMonth + 1, calculateDay);
                DayInfo cacheInfo = dayInfoCache.get(Integer.valueOf(startDay));
                if (cacheInfo != null) {
                    // Only a cached plain lunar entry (type 0) marks that an earlier day in the
                    // window already has a lunar label; festival entries do not.
                    if (cacheInfo.getType() == 0) {
                        hasLunar = true;
                    }
                } else {
                    cacheInfo = buildDayInfo(c);
                    if (cacheInfo == null) {
                        int[] lunarDate = LunarCalendar.solarToLunar(calculateYear, calculateMonth, calculateDay);
                        DayInfo info = new DayInfo();
                        info.setType(0);
                        // In the window, lunar day 1 uses formatMonthOrDay. The first other plain
                        // day uses formatLunarDate, and every later plain day uses
                        // formatMonthOrDay.
                        if (hasLunar) {
                            info.setMainText(LunarCalendar.formatMonthOrDay(lunarDate));
                        } else if (lunarDate == null || lunarDate[2] != 1) {
                            info.setMainText(LunarCalendar.formatLunarDate(lunarDate));
                        } else {
                            info.setMainText(LunarCalendar.formatMonthOrDay(lunarDate));
                        }
                        // Every day of the window is cached, so later calls for lunar days 1 to 5
                        // of this month return early from the cache check above.
                        cacheDayInfo(startDay, info);
                        hasLunar = true;
                        cacheInfo = info;
                    } else {
                        cacheDayInfo(startDay, cacheInfo);
                    }
                }
                // Only the pass whose date code equals the requested one supplies the returned
                // entry.
                if (code == startDay) {
                    result = cacheInfo;
                }
            }
            return result;
        }
        // After lunar day 5 the text depends only on the day itself. This result is not cached
        // here; getCachedDayInfo stores it.
        result.setMainText(LunarCalendar.formatMonthOrDay(lunarDay));
        return result;
    }

    public static void clearCache() {
        dayInfoCache.evictAll();
    }

    public static DayInfo getCachedDayInfo(@NonNull Calendar calendar) {
        int key = CalendarUtils.getDateCode(calendar.get(1), calendar.get(2) + 1, calendar.get(5));
        DayInfo info = dayInfoCache.get(Integer.valueOf(key));
        // An entry with empty main text is recomputed. cacheDayInfo keeps the entry already
        // stored, so the fresh value is returned without replacing the cached one.
        if (info == null || TextUtils.isEmpty(info.getMainText())) {
            info = getDayInfo(calendar);
            cacheDayInfo(key, info);
        }
        return info;
    }

    public static String getFestivalLabel(FestivalEntity entity) {
        if (entity == null) {
            return null;
        }
        // Names of up to four characters are shown as they are; a longer name, for example six
        // characters, is replaced by the short name.
        if (!TextUtils.isEmpty(entity.getName()) && entity.getName().length() <= 4) {
            return entity.getName();
        }
        return entity.getShortName();
    }

    public static void addSubLabel(DayInfo info, String text, int type, int priority) {
        // Secondary labels carry id 0 because they have no festival id.
        applyLabel(info, text, type, priority, 0);
    }

    public static void applyLabel(DayInfo info, String text, int type, int priority, int id) {
        if (info == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (TextUtils.isEmpty(info.getMainText())) {
            info.setMainText(text);
            info.setType(type);
            info.setMainPriority(priority);
            info.setMainId(id);
            return;
        }
        // A strictly higher priority demotes the current main label into the sub fields and saves
        // its type in sortOrder; at equal priority the earlier main label stays.
        if (priority > info.getMainPriority()) {
            info.setSubText(info.getMainText());
            info.setSortOrder(info.getType());
            info.setSubPriority(info.getMainPriority());
            info.setSubId(info.getMainId());
            info.setMainText(text);
            info.setType(type);
            info.setMainPriority(priority);
            info.setMainId(id);
            return;
        }
        // Otherwise the new label fills an empty sub slot or replaces a lower-priority sub label;
        // at lower or equal priority it is dropped.
        if (TextUtils.isEmpty(info.getSubText()) || priority > info.getSubPriority()) {
            info.setSubText(text);
            info.setSortOrder(type);
            info.setSubPriority(priority);
            info.setSubId(id);
        }
    }

    public static void cacheDayInfo(int day, DayInfo info) {
        DayInfo cache = dayInfoCache.get(Integer.valueOf(day));
        if (cache == null) {
            dayInfoCache.put(Integer.valueOf(day), info);
        }
    }
}

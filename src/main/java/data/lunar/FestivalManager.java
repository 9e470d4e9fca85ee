/*
 * Manages the festivals stored in the local database and works out which festivals fall on a given
 * day. Database festivals are grouped by a date key built from month, day and date type into two
 * static caches, lunarSlots and solarSlots. Each slot keeps only its two highest-priority
 * festivals, and both caches are guarded by slotLock and rebuilt by refreshSlots after each
 * successful save. getSlotForMillis merges the cached slots with festivals computed per date
 * (Mother's Day, Father's Day, Thanksgiving, Cold Food Festival, New Year's Eve), while
 * queryFestivalsForDate and buildCalendarItems query the database directly and add computed
 * festivals. Plum rain names keyed by YYYYMMDD are loaded lazily from a raw JSON resource into a
 * separate cache under plumRainLock.
 */
package data.lunar;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import calendar.CalendarDay;
import app.calendar.dao.FestivalDao;
import app.navigation.CalendarUtils;
import app.observer.BaseSingleObserver;
import app.prefs.DatabasePrefs;
import app.util2.FileUtils;
import app.util2.JsonParser;
import com.evtelix.http.bean.VerData;
import com.ralrazo.database.CalendarDatabase;
import com.ralrazo.database.entity.FestivalEntity;
import com.ralrazo.festival.activity.FestivalGatherActivity;
import com.evtelix.calendar.R;

import io.reactivex.SingleEmitter;
import mainthread.MainThreadScheduler;
import rx.RxSingle;
import schedulers.IoScheduler;

import lunar.LunarCalendar;
import lunar.LunarCalendar2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

/**
 * 节日管理类，负责节日数据的管理、查询和更新
 * 提供节日数据的数据库存储、内存缓存、版本管理等功能
 */
public class FestivalManager {
    // 农历节日缓存
    public static final SparseArray<FestivalSlot> lunarSlots = new SparseArray<>();
    // 公历节日缓存
    public static final SparseArray<FestivalSlot> solarSlots = new SparseArray<>();
    // 节日缓存同步锁
    public static final Object slotLock = new Object();
    // 梅雨数据缓存
    public static final SparseArray<String> plumRainNames = new SparseArray<>();
    // 梅雨数据缓存同步锁
    public static final Object plumRainLock = new Object();

    /**
     * 获取本地节日数据版本号
     *
     * @return 版本号
     */
    public static int getDataVersion() {
        // Version of the full festival data set. saveFestivalData writes it, and clearDataVersion
        // resets it to 0.
        return DatabasePrefs.INSTANCE.getTableVersion("key_festival_data_ver");
    }

    /**
     * 获取本地节日更新数据版本号
     *
     * @return 版本号
     */
    public static int getUpdateVersion() {
        // Version of the partial update (name, short name, priority) that saveFestivalUpdates
        // writes. It is kept separately from the full data version.
        return DatabasePrefs.INSTANCE.getTableVersion("key_festival_update_data_ver");
    }

    /**
     * 保存节日数据更新
     * 更新数据库中已有节日的名称、简称和权重，同时更新本地版本号
     *
     * @param verData 服务端返回的节日数据更新
     * @return 保存成功返回 true，否则返回 false
     */
    public static boolean saveFestivalUpdates(VerData<List<FestivalEntity>> verData) {
        if (verData == null) {
            return false;
        }
        List<FestivalEntity> list = verData.getData();
        // A null or empty payload returns false without touching the version or the caches.
        if (list != null && list.size() > 0) {
            try {
                FestivalDao dao = CalendarDatabase.Companion.getInstance().getFestivalDao();
                // Only festivals already stored are updated, because mergeUpdatedEntities drops
                // ids with no stored row.
                dao.updateAll(mergeUpdatedEntities(list));
            } catch (Exception e) {
                return false;
            }
            // The version is written and the caches rebuilt only after the database update
            // succeeded.
            DatabasePrefs.INSTANCE.setTableVersion("key_festival_update_data_ver", verData.getVer());
            refreshSlots();
            return true;
        }
        return false;
    }

    /**
     * For each non-null update, loads the stored row with the same festival id and copies over its
     * name, short name and priority, keeping every other stored field. Updates whose id has no
     * stored row are skipped. For example, updates for ids 5 and 999, where only 5 is stored,
     * yield one merged entity.
     */
    public static List<FestivalEntity> mergeUpdatedEntities(List<FestivalEntity> updates) {
        List<FestivalEntity> merged = new ArrayList<>();
        for (FestivalEntity update : updates) {
            if (update == null) {
                continue;
            }
            // Lookups happen per item. An exception here propagates to saveFestivalUpdates, which
            // then returns false.
            FestivalDao dao = CalendarDatabase.Companion.getInstance().getFestivalDao();
            FestivalEntity entity = dao.getById(update.getFestivalId());
            if (entity == null) {
                continue;
            }
            entity.setName(update.getName());
            entity.setShortName(update.getShortName());
            entity.setPriority(update.getPriority());
            merged.add(entity);
        }
        return merged;
    }

    /**
     * 保存节日数据
     * 清空类型为 1 的旧数据，插入新数据，同时更新本地版本号和节日缓存
     *
     * @param verData 节日数据
     * @return 保存成功返回 true，否则返回 false
     */
    public static boolean saveFestivalData(VerData<List<FestivalEntity>> verData) {
        if (verData == null) {
            return false;
        }
        try {
            CalendarDatabase.Companion holder = CalendarDatabase.Companion;
            // Only rows of type 1 are removed, and other types stay. The delete runs even when the
            // payload carries no list, so an empty payload still clears type 1 and the version
            // still advances.
            holder.getInstance().getFestivalDao().deleteByType(1);
            List<FestivalEntity> festivals = verData.getData();
            if (festivals != null && !festivals.isEmpty()) {
                holder.getInstance().getFestivalDao().insertAll(festivals);
            }
        } catch (Exception e) {
            return false;
        }
        // Reached only without a database exception, so a failed save leaves the old version in
        // place.
        DatabasePrefs.INSTANCE.setTableVersion("key_festival_data_ver", verData.getVer());
        refreshSlots();
        return true;
    }

    /**
     * 清空节日缓存
     */
    public static void clearSlots() {
        // Both maps are cleared inside one hold of slotLock, the same lock getSolarSlot,
        // getLunarSlot and indexFestivals use.
        synchronized (slotLock) {
            try {
                lunarSlots.clear();
                solarSlots.clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 清空本地节日数据版本号，强制下次更新
     */
    public static void clearDataVersion() {
        DatabasePrefs.INSTANCE.setTableVersion("key_festival_data_ver", 0);
    }

    /**
     * 清空节日更新版本号，强制下次更新
     */
    public static void clearUpdateVersion() {
        DatabasePrefs.INSTANCE.setTableVersion("key_festival_update_data_ver", 0);
    }

    /**
     * 刷新节日缓存
     * 从数据库读取所有节日数据，重新构建缓存
     */
    public static synchronized void refreshSlots() {
        // indexFestivals only puts keys and never removes them, so clearing first is what drops
        // slots for festivals no longer in the database.
        if (lunarSlots.size() > 0 || solarSlots.size() > 0) {
            clearSlots();
        }
        try {
            FestivalDao dao = CalendarDatabase.Companion.getInstance().getFestivalDao();
            List<FestivalEntity> list = dao.getAll();
            // An empty or null database result leaves both caches empty.
            indexFestivals(list);
        } catch (Exception e) {

        }
    }

    /**
     * 加载内置节日数据
     * 数据库已有数据时直接构建缓存，否则从 raw 资源导入
     */
    public static void loadFestivalData() {
        try {
            CalendarDatabase.Companion holder = CalendarDatabase.Companion;
            FestivalDao dao = holder.getInstance().getFestivalDao();
            List<FestivalEntity> list = dao.getAll();
            // When rows already exist, the caches are indexed directly and the raw resource is
            // never read.
            if (list != null && list.size() > 0) {
                indexFestivals(list);
                return;
            }
            String data = FileUtils.readRawText(R.raw.festival);
            if (TextUtils.isEmpty(data)) {
                return;
            }
            List<FestivalEntity> holidays = JsonParser.fromJson(data, new TypeToken<List<FestivalEntity>>() {
            }.getType());
            if (holidays == null || holidays.isEmpty()) {
                return;
            }
            // After inserting the bundled list, refreshSlots reads everything back from the
            // database, so the caches reflect stored rows rather than the parsed list.
            dao.insertAll(holidays);
            refreshSlots();
        } catch (Exception e) {
        }
    }

    /**
     * 加载内置梅雨数据
     */
    public static void loadPlumRainNames() {
        // The cache is filled once. A non-empty cache makes later calls return immediately.
        if (plumRainNames.size() > 0) {
            return;
        }
        String data = FileUtils.readRawText(R.raw.plum_rain);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(data.trim());
            Iterator<String> keys = obj.keys();
            synchronized (plumRainLock) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = obj.getString(key);
                    try {
                        // A key that is not an integer throws here and is skipped alone, so the
                        // remaining entries still load.
                        plumRainNames.put(Integer.parseInt(key), value);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据时间戳获取梅雨名称
     *
     * @param millis 时间戳，单位毫秒
     * @return 梅雨名称，若未找到返回 null
     */
    public static String getPlumRainNameForMillis(long millis) {
        if (plumRainNames.size() <= 0) {
            loadPlumRainNames();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // Builds the YYYYMMDD key. Calendar.MONTH is zero-based, hence the +1. For example, year
        // 2030, month index 5 and day 9 give 20300000 + 600 + 9 = 20300609.
        return getPlumRainName(cal.get(Calendar.YEAR) * 10000
                + (cal.get(Calendar.MONTH) + 1) * 100
                + cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 根据日期键获取梅雨名称
     *
     * @param key 日期键，格式为 YYYYMMDD
     * @return 梅雨名称，若未找到返回 null
     */
    public static String getPlumRainName(int key) {
        synchronized (plumRainLock) {
            try {
                // A key with no entry returns null.
                return plumRainNames.get(key);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 根据时间戳获取节日槽
     *
     * @param millis 时间戳，单位毫秒
     * @return 节日槽，包含当天的节日信息
     */
    public static FestivalSlot getSlotForMillis(long millis) {
        // Calendar.getInstance uses the default time zone and locale, so the year, month and day
        // come from local time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Every festival is offered through addToSlot or mergeSlots, and the result keeps only the
        // two highest priorities among the computed, solar and lunar festivals.
        FestivalSlot holiday = new FestivalSlot();

        //母亲节
        if (isNthSundayMatch(cal, Calendar.MAY, 2)) {
            FestivalEntity tmp = createMothersDay(cal);
            holiday = addToSlot(holiday, tmp);
        }
        //父亲节
        if (isNthSundayMatch(cal, Calendar.JUNE, 3)) {
            FestivalEntity tmp = createFathersDay(cal);
            holiday = addToSlot(holiday, tmp);
        }
        //感恩节
        if (isThanksgivingDay(cal)) {
            FestivalEntity tmp = createThanksgivingDay(cal);
            holiday = addToSlot(holiday, tmp);
        }
        //寒食节
        if (isQingMing(cal)) {
            FestivalEntity tmp = createColdFoodFestival(cal);
            holiday = addToSlot(holiday, tmp);
        }

        //公历节日
        FestivalSlot solarSlot = getSolarSlot(CalendarUtils.dateKey(month + 1, day, 0));
        if (solarSlot != null) {
            // Merging with an empty slot copies the cached slot into a new object, so
            // removeInvalid below cannot null out fields of the shared cached slot.
            solarSlot = FestivalManager.mergeSlots(solarSlot, new FestivalSlot());
            // removeInvalid can leave secondFestival set while topFestival is null. The following
            // mergeSlots re-adds both, which promotes the survivor.
            solarSlot.removeInvalid(year);
            holiday = FestivalManager.mergeSlots(solarSlot, holiday);
        }

        //农历节日
        int[] parts = LunarCalendar2.getLunarPartsOf(year, month, day);
        if (parts != null) {
            // Date type 1 selects the lunar key, so a lunar festival on 8/15 is found under the
            // key built from 8, 15 and 1.
            FestivalSlot lunarSlot = getLunarSlot(CalendarUtils.dateKey(parts[1], parts[2], 1));
            if (lunarSlot != null) {
                lunarSlot = FestivalManager.mergeSlots(lunarSlot, new FestivalSlot());
                lunarSlot.removeInvalid(year);
                holiday = FestivalManager.mergeSlots(lunarSlot, holiday);
            }

            // Checked on the converted lunar parts, because New Year's Eve is the last day of the
            // twelfth lunar month, which may be day 29 or 30.
            if (isLunarChuxi(parts)) {
                FestivalEntity tmp = createChuxiFestival(cal);
                holiday = addToSlot(holiday, tmp);
            }
        }

        return holiday;
    }

    /**
     * 将节日添加到节日槽中
     *
     * @param slot      节日槽
     * @param festival  节日实体
     * @return 更新后的节日槽
     */
    public static FestivalSlot addToSlot(FestivalSlot slot, FestivalEntity festival) {
        // A null festival returns the slot unchanged, even when that slot is null. Otherwise a
        // null slot is replaced by a new one.
        if (festival == null) {
            return slot;
        }
        if (slot == null) {
            slot = new FestivalSlot();
        }
        slot.addFestival(festival);
        return slot;
    }

    /**
     * 检查日期是否为寒食节（次日为四月且节气代码为 1005）
     *
     * @param cal 日期实例
     * @return 是则返回 true，否则返回 false
     */
    public static boolean isQingMing(Calendar cal) {
        // The test is made on the following day. This method is true for the day before a day in
        // April whose decoded day code equals 1005, so a March 31 can match through an April 1
        // next day.
        if (cal == null) {
            return false;
        }
        Calendar truncated = CalendarUtils.truncateToDay(cal);
        truncated.add(Calendar.DAY_OF_MONTH, 1);
        if (truncated.get(Calendar.MONTH) != Calendar.APRIL) {
            return false;
        }
        return LunarCalendar2.decodeDayCode(LunarCalendar2.dayCode(truncated)) == 1005;
    }

    /**
     * 检查是否为第 n 个星期日
     *
     * @param cal   日期实例
     * @param month 月份
     * @param week  第 n 个星期日
     * @return 是则返回 true，否则返回 false
     */
    public static boolean isNthSundayMatch(Calendar cal, int month, int week) {
        // Only dates in May or June are considered, whatever month is passed. A May date tested
        // against JUNE builds a June target and compares false.
        if (cal == null) {
            return false;
        }
        int m = cal.get(Calendar.MONTH);
        if (m != Calendar.MAY && m != Calendar.JUNE) {
            return false;
        }
        Calendar target = Calendar.getInstance();
        // Weeks must start on Sunday for the WEEK_OF_MONTH arithmetic below to hold, whatever the
        // default locale.
        target.setFirstDayOfWeek(Calendar.SUNDAY);
        target.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        target.set(Calendar.MONTH, month);
        target.set(Calendar.DAY_OF_MONTH, 1);
        // 1 号不是星期日时，第 n 个星期日落在第 n+1 周
        target.set(Calendar.WEEK_OF_MONTH, target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? week : week + 1);
        // For example, if May 1 is a Wednesday, week 1 runs from the Sunday before through May 4,
        // and asking for the second Sunday sets week 3, whose Sunday is May 12.
        target.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return CalendarUtils.isSameDay(target, cal);
    }

    /**
     * 创建寒食节实体
     *
     * @param calendar 日历对象
     * @return 寒食节实体
     */
    public static FestivalEntity createColdFoodFestival(Calendar calendar) {
        // Builds the festival only for this date: start and end year are both the calendar's year,
        // month is 1-based, and type is 0, unlike the other computed festivals, which use type 1.
        if (calendar == null) return null;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        FestivalEntity festival = new FestivalEntity();
        festival.setFestivalId(153);    //寒食节ID，自定义
        festival.setMonth(month);
        festival.setDay(day);
        festival.setDateType(0);
        festival.setName("寒食节");
        festival.setShortName("寒食节");
        festival.setStartYear(year);
        festival.setEndYear(year);
        festival.setPriority(70);
        festival.setType(0);
        return festival;
    }

    /**
     * 检查是否为农历除夕
     *
     * @param parts 农历部分数组
     * @return 是则返回 true，否则返回 false
     */
    public static boolean isLunarChuxi(int[] parts) {
        // True only for a four-element array whose lunar month is 12 and whose day equals that
        // month's length from lunarMonthDays. For example, if the twelfth month has 29 days, day
        // 29 matches and day 30 cannot occur. A null array returns false.
        return parts != null && parts.length == 4 && parts[1] == 12 && (parts[2] == 29 || parts[2] == 30) && LunarCalendar.lunarMonthDays(parts[0], parts[1]) == parts[2];
    }

    /**
     * 检查是否为感恩节
     *
     * @param cal 日期实例
     * @return 是则返回 true，否则返回 false
     */
    public static boolean isThanksgivingDay(Calendar cal) {
        if (cal == null) {
            return false;
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // Dates outside November and years before 1941 are rejected before any week arithmetic.
        if (month != Calendar.NOVEMBER || year < 1941) {
            return false;
        }
        Calendar target = Calendar.getInstance();
        target.setFirstDayOfWeek(Calendar.SUNDAY);
        target.set(Calendar.YEAR, year);
        target.set(Calendar.MONTH, Calendar.NOVEMBER);
        target.set(Calendar.DAY_OF_MONTH, 1);
        // 十一月第四个星期四
        target.set(Calendar.WEEK_OF_MONTH, target.get(Calendar.DAY_OF_WEEK) > Calendar.THURSDAY ? 5 : 4);
        target.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        return CalendarUtils.isSameDay(target, cal);
    }

    /**
     * 获取指定日历中指定月份的第 n 个星期日
     *
     * @param origin 原始日期
     * @param month  月份
     * @param week   第 n 个星期日
     * @return 第 n 个星期日的日期，若不晚于原始日期返回 null
     */
    public static Calendar getNthSundayOfMonth(Calendar origin, int month, int week) {
        // Returns null when origin is already in a later month. Otherwise it computes the nth
        // Sunday of the given month in origin's year with the same week arithmetic as
        // isNthSundayMatch.
        if (origin == null || origin.get(Calendar.MONTH) > month) {
            return null;
        }

        Calendar limit = Calendar.getInstance();
        limit.set(origin.get(Calendar.YEAR), Calendar.DECEMBER, 31);

        Calendar target = Calendar.getInstance();
        target.setFirstDayOfWeek(Calendar.SUNDAY);
        target.set(Calendar.YEAR, origin.get(Calendar.YEAR));
        target.set(Calendar.MONTH, month);
        target.set(Calendar.DAY_OF_MONTH, 1);
        target.set(Calendar.WEEK_OF_MONTH, target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? week : week + 1);
        target.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // Only a Sunday still ahead of origin is returned, so buildCalendarItems adds Mother's and
        // Father's Day only while they are upcoming. target keeps the time of day from
        // Calendar.getInstance, so the comparison is between instants.
        if (origin.before(target)) {
            return target;
        }
        return null;
    }

    /**
     * 创建母亲节实体
     *
     * @param calendar 日历对象
     * @return 母亲节实体
     */
    public static FestivalEntity createMothersDay(Calendar calendar) {
        // Same shape as the other computed festivals: the date comes from the passed calendar,
        // start and end year are both its year, and date type 0 makes buildCalendarItems place it
        // by solar month and day.
        if (calendar == null) return null;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        FestivalEntity festival = new FestivalEntity();
        festival.setFestivalId(104);    //母亲节ID，自定义
        festival.setMonth(month);
        festival.setDay(day);
        festival.setDateType(0);
        festival.setName("母亲节");
        festival.setShortName("母亲节");
        festival.setStartYear(year);
        festival.setEndYear(year);
        festival.setPriority(70);
        festival.setType(1);
        return festival;
    }

    /**
     * 创建父亲节实体
     *
     * @param calendar 日历对象
     * @return 父亲节实体
     */
    public static FestivalEntity createFathersDay(Calendar calendar) {
        // Identical to createMothersDay apart from id 103 and the name.
        if (calendar == null) return null;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        FestivalEntity festival = new FestivalEntity();
        festival.setFestivalId(103);    //父亲节ID，自定义
        festival.setMonth(month);
        festival.setDay(day);
        festival.setDateType(0);
        festival.setName("父亲节");
        festival.setShortName("父亲节");
        festival.setStartYear(year);
        festival.setEndYear(year);
        festival.setPriority(70);
        festival.setType(1);
        return festival;
    }

    /**
     * 创建感恩节实体
     *
     * @param calendar 日历对象
     * @return 感恩节实体
     */
    public static FestivalEntity createThanksgivingDay(Calendar calendar) {
        // Priority 30 is lower than the 70 used by the other computed festivals, so in a full slot
        // Thanksgiving loses to them.
        if (calendar == null) return null;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        FestivalEntity festival = new FestivalEntity();
        festival.setFestivalId(97);    //感恩节ID，自定义
        festival.setMonth(month);
        festival.setDay(day);
        festival.setDateType(0);
        festival.setName("感恩节");
        festival.setShortName("感恩节");
        festival.setStartYear(year);
        festival.setEndYear(year);
        festival.setPriority(30);
        festival.setType(1);
        return festival;
    }

    /**
     * 创建农历除夕节日实体
     *
     * @param calendar 日历对象
     * @return 除夕节实体
     */
    public static FestivalEntity createChuxiFestival(Calendar calendar) {
        // The calendar passed must already be the solar date of New Year's Eve. The entity stores
        // that solar month and day with date type 0.
        if (calendar == null) return null;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        FestivalEntity festival = new FestivalEntity();
        festival.setFestivalId(102); //除夕ID，自定义
        festival.setMonth(month);
        festival.setDay(day);
        festival.setDateType(0);
        festival.setName("除夕");
        festival.setShortName("除夕");
        festival.setStartYear(year);
        festival.setEndYear(year);
        festival.setPriority(70);
        festival.setType(1);
        return festival;
    }

    /**
     * 获取农历除夕对应的公历日期
     *
     * @param calendar 日历对象
     * @return 除夕的公历日期，若计算失败返回 null
     */
    public static Calendar getLunarChuxiDate(Calendar calendar) {
        // Converts the calendar to a lunar year, takes the length of month 12 in that year, and
        // converts that last day back to a solar calendar. When that lunar year's leap month is
        // 12, the leap twelfth month is converted.
        int[] parts = LunarCalendar.solarToLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        if (parts == null || parts.length < 4) {
            return null;
        }
        int day = LunarCalendar.lunarMonthDays(parts[0], 12);
        boolean isLeap = LunarCalendar.leapMonth(parts[0]) == 12;
        return LunarCalendar.lunarToCalendar(parts[0], 12, day, isLeap);
    }

    /**
     * 根据日期键获取公历节日槽
     *
     * @param key 日期键
     * @return 节日槽，若未找到返回 null
     */
    public static FestivalSlot getSolarSlot(int key) {
        // Reads under slotLock, the lock that clearSlots and indexFestivals hold while writing. A
        // missing key returns null.
        synchronized (slotLock) {
            try {
                return solarSlots.get(key);
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * 根据日期键获取农历节日槽
     *
     * @param key 日期键
     * @return 节日槽，若未找到返回 null
     */
    public static FestivalSlot getLunarSlot(int key) {
        // Same locking and null result as getSolarSlot, on the lunar cache.
        synchronized (slotLock) {
            try {
                return lunarSlots.get(key);
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * 合并两个节日槽
     *
     * @param s1 节日槽 1
     * @param s2 节日槽 2
     * @return 合并后的节日槽
     */
    public static FestivalSlot mergeSlots(FestivalSlot s1, FestivalSlot s2) {
        // When both slots are present, a new slot is always built and the four entries are
        // re-added, keeping the top two by priority. For example, s1 with 70 and 30 and s2 with 50
        // yield 70 and 50. An equal priority never displaces an earlier entry.
        if (s1 == null || s2 == null) {
            return s1 == null ? s2 : s1;
        }
        FestivalSlot slot = new FestivalSlot();
        slot.addFestival(s1.topFestival);
        slot.addFestival(s1.secondFestival);
        slot.addFestival(s2.topFestival);
        slot.addFestival(s2.secondFestival);
        return slot;
    }

    /**
     * 构建日历项列表
     *
     * @param calendar 日历对象
     * @param parts    农历日期信息
     */
    public static @Nullable List<CalendarDay> buildCalendarItems(Calendar calendar, int[] parts) {
        // Turns database matches plus upcoming Mother's Day, Father's Day and New Year's Eve into
        // CalendarDay items dated within the calendar's solar year. Solar festivals take their
        // month and day in that year. Lunar festivals take the next occurrence counted from
        // today's lunar date, and are dropped when that falls in another solar year.
        if (calendar == null || parts == null) {
            return null;
        }
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        int lunarYear = 0;
        int lunarMonth = 0;
        int lunarDay = 0;
        // When lunar parts are unavailable, lunarYear, lunarMonth and lunarDay stay 0 for the
        // conversions below.
        final int[] lunar = LunarCalendar2.getLunarParts(calendar);
        if (lunar != null && lunar.length >= 4) {
            lunarYear = lunar[0];
            lunarMonth = lunar[1];
            lunarDay = lunar[2];
        }
        List<CalendarDay> items = new ArrayList<>();
        try {
            FestivalDao dao = CalendarDatabase.Companion.getInstance().getFestivalDao();

            //1、查询日期对应的节日
            List<FestivalEntity> list = dao.queryByDateAndLunar(month, day, parts);
            //2、查询农历日期对应的节日
            if (list == null) {
                // A null first query result is replaced by an empty list so the additions below
                // can proceed.
                list = new ArrayList<>();
            }
            List<FestivalEntity> lunarList = dao.queryByLunar(parts);
            if (lunarList != null) {
                list.addAll(lunarList);
            }

            //母亲节
            Calendar date = getNthSundayOfMonth(calendar, Calendar.MAY, 2);
            if (date != null) {
                FestivalEntity tmp = FestivalManager.createMothersDay(date);
                list.add(tmp);
            }

            //父亲节
            date = getNthSundayOfMonth(calendar, Calendar.JUNE, 3);
            if (date != null) {
                FestivalEntity tmp = FestivalManager.createFathersDay(date);
                list.add(tmp);
            }

            //除夕
            date = getLunarChuxiDate(calendar);
            if (date != null) {
                FestivalEntity festival = FestivalManager.createChuxiFestival(date);
                list.add(festival);
            }

            for (FestivalEntity festival : list) {
                // isValid is given the solar year, so festivals outside their own year range are
                // skipped.
                if (festival == null || !festival.isValid(year)) {
                    continue;
                }
                CalendarDay item = new CalendarDay();
                item.setFestivalId(festival.getFestivalId());
                //名称长度5个字
                String name = festival.getName();
                // Display names are limited to five characters. A longer or null name is replaced
                // by the short name.
                if (name == null || name.length() > 5) {
                    item.setName(festival.getShortName());
                } else {
                    item.setName(name);
                }
                item.setPriority(festival.getPriority());
                item.setType(festival.getType());

                //公历写入
                date = Calendar.getInstance();
                //公历日期
                if (festival.getDateType() == 0) {
                    // Placed at midnight in the calendar's year. Stored months are 1-based, hence
                    // the -1.
                    date.set(calendar.get(Calendar.YEAR), festival.getMonth() - 1, festival.getDay(), 0, 0, 0);
                    date.set(Calendar.MILLISECOND, 0);
                } else {
                    //根据日期类型转换农历，闰月需要特殊情况处理
                    if ((festival.getMonth() == lunarMonth && festival.getDay() >= lunarDay) || festival.getMonth() > lunarMonth) {
                        // A lunar date not yet reached in the current lunar year is taken in that
                        // year; an earlier one is taken in the next lunar year. The regular
                        // month is always used, never the leap month.
                        date = LunarCalendar.lunarToCalendar(lunarYear, festival.getMonth(), festival.getDay(), false);
                    } else {
                        // For example, today at lunar 8/20 and a festival at lunar 8/15: the
                        // festival has passed, so next lunar year is used. If that converts to a
                        // date in the next solar year, the check below skips it.
                        int tmpLunarYear = lunarYear + 1;
                        date = LunarCalendar.lunarToCalendar(tmpLunarYear, festival.getMonth(), festival.getDay(), false);
                    }
                    //限制非当年公历日期
                    if (date.get(Calendar.YEAR) != year) {
                        // Only lunar festivals reach this check. Their converted date must fall in
                        // the same solar year as the calendar.
                        continue;
                    }
                }
                item.setDate(date);
                items.add(item);
            }
        } catch (Exception e) {
        }
        // An exception stops the loop and returns the items built so far instead of failing.
        return items;
    }

    /**
     * 根据日期查询节日列表
     *
     * @param calendar 日历对象
     * @return 指定日期的节日列表，若参数为空返回 null
     */
    public static List<FestivalEntity> queryFestivalsForDate(Calendar calendar) {
        // A null calendar returns null, while every other path returns a list, possibly empty.
        if (calendar == null) {
            return null;
        }
        FestivalDao dao = CalendarDatabase.Companion.getInstance().getFestivalDao();
        List<FestivalEntity> list = new ArrayList<>();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int[] lunar = LunarCalendar2.getLunarParts(calendar);
        try {
            List<FestivalEntity> temp;

            // Without usable lunar parts, only the solar month and day are queried.
            if (lunar == null || lunar.length < 4) {
                temp = dao.queryBySolarDate(month, day);
            } else {
                temp = dao.queryByDateAndLunarMonthDay(month, day, lunar[1], lunar[2]);
            }

            if (temp != null) {
                //限制本地节日可显示年份
                for (FestivalEntity festival : temp) {
                    // Stored festivals are kept only if valid for the solar year. The computed
                    // ones below are created for this year.
                    if (festival == null || !festival.isValid(year)) {
                        continue;
                    }
                    list.add(festival);
                }
            }
        } catch (Exception e) {
        }

        //母亲节
        if (isNthSundayMatch(calendar, Calendar.MAY, 2)) {
            FestivalEntity tmp = FestivalManager.createMothersDay(calendar);
            list.add(tmp);
        }

        //父亲节
        if (isNthSundayMatch(calendar, Calendar.JUNE, 3)) {
            FestivalEntity tmp = FestivalManager.createFathersDay(calendar);
            list.add(tmp);
        }

        //除夕
        if (isLunarChuxi(lunar)) {
            FestivalEntity festival = FestivalManager.createChuxiFestival(calendar);
            list.add(festival);
        }

        //感恩节
        if (isThanksgivingDay(calendar)) {
            FestivalEntity tmp = FestivalManager.createThanksgivingDay(calendar);
            list.add(tmp);
        }

        //寒食节
        if (isQingMing(calendar)) {
            FestivalEntity tmp = FestivalManager.createColdFoodFestival(calendar);
            list.add(tmp);
        }
        return list;
    }

    /**
     * 根据日期异步查询节日列表
     *
     * @param date 日历对象
     */
    public static void queryFestivalsForDateAsync(Calendar date, BaseSingleObserver<List<FestivalEntity>> observer) {
        // A null date returns without calling the observer, so it is never notified.
        if (date == null) {
            return;
        }
        // The query runs on the IO scheduler and the result is delivered on the main thread.
        RxSingle.<List<FestivalEntity>>create(emitter -> emitFestivalsForDate(date, emitter))
                .subscribeOn(IoScheduler.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(observer);
    }

    /**
     * 发送指定日期的节日列表
     *
     * @param date    日历对象
     * @param emitter 单次发射器
     * @throws Exception 可能抛出的异常
     */
    public static void emitFestivalsForDate(Calendar date, SingleEmitter<List<FestivalEntity>> emitter) throws Exception {
        // Failures are reported as a successful null result, not through onError, so the
        // observer's success path must handle null.
        try {
            // 根据日期查询节日列表
            List<FestivalEntity> festivals = queryFestivalsForDate(date);
            // 返回节日列表
            emitter.onSuccess(festivals);
        } catch (Exception e) {
            // 发射空结果
            emitter.onSuccess(null);
        }
    }

    /**
     * 根据 ID 获取节日详情
     *
     * @param festivalId 节日 ID
     * @param observer   节日详情数据观察者
     */
    public static void getFestivalAsync(int festivalId, BaseSingleObserver<FestivalEntity> observer) {
        RxSingle.<FestivalEntity>create(emitter -> emitFestivalById(festivalId, emitter))
                .subscribeOn(IoScheduler.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(observer);
    }

    /**
     * 发送指定 ID 的节日详情
     *
     * @param festivalId 节日 ID
     * @param emitter    单次发射器
     * @throws Exception 可能抛出的异常
     */
    public static void emitFestivalById(int festivalId, SingleEmitter<FestivalEntity> emitter) throws Exception {
        // Unlike emitFestivalsForDate, a failure here goes to onError with the caught exception.
        try {
            CalendarDatabase.Companion holder = CalendarDatabase.Companion;
            final FestivalDao dao = holder.getInstance().getFestivalDao();
            // 调用数据访问对象的方法获取节日详情数据
            FestivalEntity festivalDetail = dao.getById(festivalId);

            // 通知获取成功，并传递节日详情数据
            emitter.onSuccess(festivalDetail);
        } catch (Exception e) {
            // 通知获取失败，并传递错误信息
            emitter.onError(e);
        }
    }

    /**
     * 打开节日汇总页面
     *
     * @param context  上下文
     * @param intentId 节日类型
     */
    public static void openFestivalGather(Context context, int intentId) {
        if (context == null) {
            return;
        }
        // Ids 3 and 4 map to gather modes 1 and 2, and every other id opens mode 0.
        switch (intentId) {
            case 3:
                FestivalGatherActivity.Companion.start(context, 1);
                break;
            case 4:
                FestivalGatherActivity.Companion.start(context, 2);
                break;
            default:
                FestivalGatherActivity.Companion.start(context, 0);
                break;
        }
    }

    /**
     * 构建节日槽
     *
     * @param festivals 节日列表
     */
    public static synchronized void indexFestivals(List<FestivalEntity> festivals) {
        // A null or empty list returns before any lock is taken and leaves the caches as they
        // were.
        if (festivals == null || festivals.isEmpty()) {
            return;
        }
        // 创建一个临时的 HashMap 用于存储新的节日槽
        Map<Integer, FestivalSlot> tempMap = new HashMap<>();
        // Slots are built in a local map first, so slotLock is held only while copying them into
        // the shared caches.
        for (FestivalEntity festival : festivals) {
            if (festival == null) {
                continue; // 跳过空的节日对象
            }
            // Same key formula the lookups in getSlotForMillis use, so a stored festival's slot is
            // found by its month, day and date type.
            final int key = CalendarUtils.dateKey(festival.getMonth(), festival.getDay(), festival.getDateType());
            FestivalSlot slot = tempMap.get(key);
            if (slot == null) {
                //新增的节日槽项
                slot = new FestivalSlot();
                // On a fresh slot, addToSlot returns that same slot with the festival as its top
                // entry.
                slot = addToSlot(slot, festival);
                tempMap.put(key, slot);
            } else {
                slot.addFestival(festival);
            }
        }
        // 将临时 HashMap 的内容复制到缓存中
        synchronized (slotLock) {
            // Existing keys are overwritten and other keys are left in place. Stale keys are
            // removed only by the clear in refreshSlots.
            for (Map.Entry<Integer, FestivalSlot> entry : tempMap.entrySet()) {
                FestivalSlot slot = entry.getValue();
                if (slot == null) {
                    continue;
                }
                // The cache is chosen from the top festival's date type. A slot whose top festival
                // has date type 1 goes to the lunar cache.
                if (slot.hasLunarDate()) {
                    // 将新的节日槽添加到缓存中
                    lunarSlots.put(entry.getKey(), slot);
                } else {
                    // 将新的节日槽添加到缓存中
                    solarSlots.put(entry.getKey(), slot);
                }
            }
        }
    }

    /**
     * 节日槽类，用于存储指定日期的重要节日
     */
    public static class FestivalSlot {
        // 优先级最高的节日
        public FestivalEntity topFestival;
        // 优先级第二高的节日
        public FestivalEntity secondFestival;

        /**
         * 移除不符合指定年份的节日
         *
         * @param year 年份
         */
        public void removeInvalid(int year) {
            // Removing the top entry does not promote the second one. mergeSlots repacks the slot
            // when it is re-added.
            if (topFestival != null && !topFestival.isValid(year)) {
                topFestival = null;
            }
            if (secondFestival != null && !secondFestival.isValid(year)) {
                secondFestival = null;
            }
        }

        /**
         * 检查节日槽是否为空
         *
         * @return 为空返回 true，否则返回 false
         */
        public boolean isEmpty() {
            // Only the top entry is checked.
            return topFestival == null;
        }

        /**
         * 向节日槽中添加节日
         *
         * @param festival 节日实体
         */
        public void addFestival(FestivalEntity festival) {
            if (festival == null) {
                return;
            }
            // Keeps the two highest priorities seen. For example, adding 30, then 70, then 50
            // leaves 70 on top and 50 second, and 30 is dropped.
            if (topFestival == null) {
                // 若最高优先级节日为空，将新节日设为最高优先级节日
                this.topFestival = festival;
            } else if (festival.getPriority() > this.topFestival.getPriority()) {
                // 若新节日优先级高于最高优先级节日，将最高优先级节日移至第二高优先级，新节日设为最高优先级
                this.secondFestival = this.topFestival;
                // The previous second entry is discarded when the top one moves down.
                this.topFestival = festival;
            } else if (this.secondFestival == null || festival.getPriority() > this.secondFestival.getPriority()) {
                // 若第二高优先级节日为空或新节日优先级高于第二高优先级节日，将新节日设为第二高优先级
                this.secondFestival = festival;
            }
        }

        /**
         * 检查节日槽中是否有农历日期的节日
         *
         * @return 有农历日期的节日返回 true，否则返回 false
         */
        public boolean hasLunarDate() {
            // Date type 1 marks a lunar-dated festival, matching the key type indexFestivals uses
            // for lunar lookups.
            return topFestival != null && topFestival.getDateType() == 1;
        }
    }
}

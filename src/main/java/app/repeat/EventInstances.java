/*
 * Keeps the instances table filled with one row per occurrence of an event, so that calendar views
 * can query occurrence start times in a range. updateEventInstances deletes an event's rows unless
 * noCheck is set. It then either expands a repeating event over a 365-day window starting at
 * yesterday's midnight through RecurrenceUtils.computeInstanceTimes, or writes a single row for a
 * one-off event. The full rebuild in updateAllInstances is throttled by a timestamp stored in
 * PreferenceStore and runs at most once per three days. LOCK serializes the rebuild with
 * updateEventInstancesSync.
 */
package app.repeat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.calendar.db.CalendarDbHelper;
import app.calendar.db.CalendarDbUtils;
import reminder.Reminder;
import app.navigation.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 操作 instances 表
 */
public class EventInstances {

    /**
     * Monitor shared by updateEventInstancesSync and updateAllInstances. Holding it around each
     * delete-then-insert keeps one caller's rows for an event from interleaving with another's, as
     * long as both callers go through these two methods.
     */
    public static final Object LOCK = new Object();

    /**
     * 查询开始时间在 [begin, end] 内的实例
     * @param context
     * @param begin
     * @param end
     */
    public static Cursor queryInstances(Context context, long begin, long end) {
        // Failure at any step gives null instead of an exception, so callers must check for null
        // and close any cursor they get.
        if (context == null) {
            return null;
        }

        SQLiteDatabase db = CalendarDbUtils.getReadableDatabase(context);
        if (db == null) {
            return null;
        }

        // Both bounds are inclusive and only begin is tested, so an instance that starts before
        // the range but runs into it is not returned.
        String selection = "begin>=" + begin + " AND begin<=" + end;
        String sql = "SELECT * FROM instances WHERE " + selection;

        try {
            return db.rawQuery(sql, null);
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    /**
     * 是否有 rrule 或 rdate
     * @param rrule
     * @param rdate
     * @return
     */
    public static boolean hasRepeatRule(String rrule, String rdate) {
        // An rdate alone is enough to count as repeating, even with an empty rrule.
        if (TextUtils.isEmpty(rrule) && TextUtils.isEmpty(rdate)) {
            return false;
        }

        return true;
    }

    /**
     * 插入日程在指定时间范围内的实例
     * @param dbHelper
     * @param event
     * @param begin
     * @param end
     */
    public static void insertInstances(CalendarDbHelper dbHelper, Reminder event,
                                        long begin, long end) {
        if (dbHelper == null || event == null) {
            return;
        }

        // Rows are collected first and written after the try, so rows built before an exception
        // inside the try are still written by the final loop.
        List<ContentValues> values = new ArrayList<ContentValues>();

        try {
            long eventBegin = event.getBegin();
            long eventId = event.getId();
            String durationStr = event.getDuration();
            String rrule = event.getRrule();
            String rdate = event.getRdate();

            Calendar eventCal = Calendar.getInstance();
            eventCal.setTimeInMillis(eventBegin);
            // Minutes since local midnight of the event's original start, for example 09:30 gives
            // 570. The same value is stored for every instance.
            int eventBeginMinute = eventCal.get(Calendar.HOUR_OF_DAY) * 60
                    + eventCal.get(Calendar.MINUTE);

            // 默认持续一小时
            long duration = 3600000L;

            // 计算事件持续时间
            if (durationStr == null) {
                // With no duration string, a positive end minus begin becomes the duration and is
                // written back to the event in seconds, for example 10:00 to 11:30 gives 5400000
                // ms and "P5400S". Otherwise the one-hour default is kept and "P3600S" is stored.
                long eventEnd = event.getEnd();
                if (eventEnd > eventBegin) {
                    duration = eventEnd - eventBegin;
                    durationStr = "P" + (int) (duration / 1000) + "S";
                } else {
                    durationStr = "P3600S";
                }
                // This changes the caller's Reminder object, not only the rows built here.
                event.setDuration(durationStr);
            } else {
                // 解析持续时间
                try {
                    // If parsing throws, duration stays at the one-hour default.
                    DurationParser parser = new DurationParser();
                    parser.parse(durationStr);
                    duration = parser.getMillis();
                } catch (Exception e) {
                    // ignore
                }
            }

            // 计算实例
            long[] instances = RecurrenceUtils.computeInstanceTimes(rrule, rdate,
                    eventBegin, begin, end);
            for (long instanceBegin : instances) {
                ContentValues instance = new ContentValues();
                instance.put("eventId", eventId);
                instance.put("begin", instanceBegin);
                instance.put("end", instanceBegin + duration);
                instance.put("startMinute", eventBeginMinute);
                // Whole minutes of duration are added, so the value can pass 1440 when an instance
                // crosses midnight: 23:00 plus 2 hours gives 1380 + 120 = 1500.
                instance.put("endMinute", eventBeginMinute
                        + (duration / (60 * 1000)));
                values.add(instance);
            }
        } catch (Exception e) {
            // ignore
        }

        for (ContentValues value : values) {
            // Repeating events are written through replaceInstance, one call per row. The one-off
            // path in updateEventInstances uses insertInstance instead.
            dbHelper.replaceInstance(value);
        }
    }

    /**
     * 删除指定日程的所有实例
     * @param context
     * @param eventId
     */
    public static void deleteInstances(Context context, long eventId) {
        // Negative ids are ignored. Otherwise every row for the event is removed, whatever its
        // time range.
        if (context == null || eventId < 0) {
            return;
        }

        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(context);
        if (db == null) {
            return;
        }

        try {
            db.delete("instances", "eventId=?",
                    new String[] { String.valueOf(eventId) });
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 保存 instances 表的更新时间
     * @param context
     * @param date
     */
    public static void saveUpdateTime(Context context, long date) {
        // This key is read back by needsUpdate.
        PreferenceStore.putLong(context, "sp_update_instances_table_time_key", date);
    }

    /**
     * 是否需要重建 instances 表
     * @param context
     * @return
     */
    public static boolean needsUpdate(Context context) {
        long lastTime = PreferenceStore.getLong(context, "sp_update_instances_table_time_key", 0L);
        long current = System.currentTimeMillis();

        // 259200000 ms is 3 × 24 × 3600 × 1000, or three days. A stored value of 0 (the default)
        // means never rebuilt. If the clock moved back, the difference is negative and no rebuild
        // happens.
        if (lastTime <= 0
                || (current - lastTime) > 259200000L) {
            // 从未更新过或距上次更新超过三天，则更新
            return true;
        } else {
            return false;
        }
    }

    /**
     * 为重复日程插入从昨天零点起一年内的实例（包含无 rrule 但有 rdate 的情况）
     * @param dbHelper
     * @param event
     */
    public static void insertYearlyInstances(CalendarDbHelper dbHelper, Reminder event) {

        if (dbHelper == null || event == null || event.isExcluded()) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // The window starts at 00:00 of the previous local day. end is exactly 365 days of
        // milliseconds later, not one calendar year.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long begin = calendar.getTimeInMillis();
        long end = begin + 365l * 24 * 60 * 60 * 1000;

        // This can only hold if the addition overflowed.
        if (begin > end) {
            return;
        }

        try {
            insertInstances(dbHelper, event, begin, end);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 更新指定日程的实例，如果日程被删除则删除所有实例
     *
     * @param context
     * @param event
     * @param noCheck
     *            为 true 时不先删除已有实例
     */
    public static void updateEventInstances(Context context, Reminder event, boolean noCheck) {
        if (context == null || event == null) {
            return;
        }

        CalendarDbHelper dbHelper = CalendarDbHelper.getInstance(context);
        if (dbHelper == null) {
            return;
        }

        // With noCheck true, existing rows are left in place before new ones are written.
        if (!noCheck) {
            deleteInstances(context, event.getId());
        }

        // Deletion runs before this check, so with noCheck false an invalid event ends up with no
        // rows at all.
        if (!event.isValid()) {
            // 事件不可用
            return;
        }

        // A one-off event gets exactly one row at its own begin, whether or not that begin falls
        // inside any window.
        if (hasRepeatRule(event.getRrule(), event.getRdate())) {
            insertYearlyInstances(dbHelper, event);
        } else {
            long begin = event.getBegin();
            long end = event.getEnd();

            // Clamping keeps endMinute at or above beginMinute: begin 14:00 with end 13:00 gives
            // end = begin and endMinute = 840.
            if (end < begin) {
                end = begin;
            }

            Calendar eventCal = Calendar.getInstance();
            eventCal.setTimeInMillis(begin);
            int beginMinute = eventCal.get(Calendar.HOUR_OF_DAY) * 60
                    + eventCal.get(Calendar.MINUTE);
            // Multi-day events go past one day: a 2-day event starting at 14:00 gives 840 + 2880 =
            // 3720.
            int endMinute = beginMinute + (int) ((end - begin) / (60 * 1000));

            ContentValues values = new ContentValues();
            values.put("eventId", event.getId());
            values.put("begin", begin);
            values.put("end", end);
            values.put("startMinute", beginMinute);
            values.put("endMinute", endMinute);

            dbHelper.insertInstance(values);
        }
    }

    /**
     * 更新数据库日程在日历页显示
     * @param context
     * @param event
     * @param noCheck
     */
    public static void updateEventInstancesSync(Context context, Reminder event, boolean noCheck) {
        // Exceptions are swallowed, so callers get no sign of a failed update.
        synchronized (LOCK) {
            try {
                updateEventInstances(context, event, noCheck);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 重新构建instances 表
     * @param context
     */
    public static void updateAllInstances(Context context) {
        // The check and the save happen outside the lock and before the rebuild. The timestamp is
        // stored even if the rebuild then fails, and the next rebuild waits another three days.
        if (!needsUpdate(context)) {
            return;
        }

        saveUpdateTime(context, System.currentTimeMillis());

        synchronized (LOCK) {
            try {
                List<Reminder> events = EventDao.getAllEvents(context);
                if (events == null) {
                    return;
                }

                for (Reminder event : events) {
                    // noCheck false, so each event's old rows are deleted before its new rows are
                    // written.
                    updateEventInstances(context, event, false);
                }
            } catch (Exception ex) {
                // ignore
            }
        }
    }
}

/*
 * Tracks which calendar reminders have already fired and schedules alarms for the rest.
 * checkAlarms is the entry point, throttled through a stored check time to once per five minutes.
 * It gathers event instances and keeps the latest begin time per event. It then drops events whose
 * alarmed row has a time/expiry window covering now, and for each remaining event sets a broadcast
 * alarm and records it. The alarmed table is the shared state: saveAlarmed writes an expiry equal
 * to the instance begin plus a per-repeat-type lead, and queryAlarmedIn reads that window to
 * suppress repeats.
 */
package app.repeat;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import notifier.AlarmScheduler;
import app.calendar.db.CalendarDbUtils;
import app.navigation.CalendarUtils;
import app.navigation.PreferenceStore;
import deeplink.DeepLinkHandler;
import reminder.Reminder;

import java.util.HashMap;
import java.util.Map;
import util.io.IoUtils;

public class WidgetRefresher {

    /**
     * Removes every alarmed row for the event and returns true only when at least one row was
     * deleted. An id of -1 is treated as no event and returns false, as do a missing database and
     * any exception.
     */
    public static boolean deleteAlarmed(Context wContext, long eventId) {
        if (wContext == null || eventId == -1L) return false;
        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(wContext);
        if (db == null) {
            return false;
        }
        try {
            String where = "eventId=?";
            String[] whereArgs = new String[]{String.valueOf(eventId)};
            int count = db.delete("alarmed", where, whereArgs);
            return count > 0;
        } catch (Exception localException) {
        }
        return false;
    }

    /**
     * Wraps a reminder detail deep link carrying the event id in a broadcast intent for the local
     * push click action. FLAG_UPDATE_CURRENT means a later call with the same requestId and an
     * equal intent reuses the PendingIntent and replaces its extras. The request code therefore
     * decides which alarms overwrite each other.
     */
    public static PendingIntent buildAlarmIntent(Context wContext, long eventId, int requestId) {
        Map<String, String> args = new HashMap();
        args.put("key_reminder_id", String.valueOf(eventId));
        String url = DeepLinkHandler.buildUrl("reminderdetail", args);
        Intent intent = new Intent("com.evtelix.calendar.action.local_push_click");
        intent.putExtra("key_local_push_url", url)
                .putExtra("key_local_push_event_param", "reminder");
        return PendingIntent.getBroadcast(wContext, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns the suppression window that saveAlarmed adds to the check time: 7 days for yearly, 3
     * for monthly, 2 for weekly, and 1 day otherwise. The values are computed in int arithmetic.
     * The largest, 7*24*60*60*1000 = 604,800,000, fits below Integer.MAX_VALUE before it is
     * widened to long.
     */
    public static long getAdvanceMillis(RepeatTypes.RepeatType type) {

        if (RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_YEAR == type) return 7 * 24 * 60 * 60 * 1000;
        if (RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_MONTH == type) return 3 * 24 * 60 * 60 * 1000;
        if (RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_WEEK == type) return 2 * 24 * 60 * 60 * 1000;
        if (RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT == type) return 24 * 60 * 60 * 1000;

        return 24 * 60 * 60 * 1000;
    }

    /**
     * Hands out request codes that cycle through the five values 20180001..20180005 kept in
     * preferences. It returns the stored value and saves its successor. With 20180005 stored, it
     * returns 20180005 and saves 20180001, because 20180006 is out of range. An out-of-range
     * stored value such as 0 is reset, so the call returns 20180001 and saves 20180002.
     */
    public static int nextRequestId(Context wContext) {
        int oldRequestId = PreferenceStore.getInt(wContext, "SP_ALARMED_REQUEST_ID_KEY", 20180001);
        if (oldRequestId >= 20180001 && oldRequestId <= 20180005) {
            // 范围[20180001, 20180005]合法
        } else {
            // 不合法，重置起始请求码
            oldRequestId = 20180001;
        }
        int nextRequestId = oldRequestId + 1;
        if (nextRequestId >= 20180001 && nextRequestId <= 20180005) {
            // 范围[20180001, 20180005]合法
        } else {
            // 不合法，重置起始请求码
            nextRequestId = 20180001;
        }
        PreferenceStore.putInt(wContext, "SP_ALARMED_REQUEST_ID_KEY", nextRequestId);
        return oldRequestId;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so true means a row was added.
     */
    public static boolean insertAlarmed(Context wContext, ContentValues values) {
        if (wContext == null || values == null) return false;
        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(wContext);
        if (db == null) {
            return false;
        }
        try {
            long code = db.insert("alarmed", null, values);
            return code != -1L;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 记录或更新事件的已提醒记录
     */
    public static void saveAlarmed(Context wContext, Reminder reminder, long checkTime) {

        if (wContext == null || reminder == null) return;
        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(wContext);
        if (db == null) {
            return;
        }

        // expiry is the passed check time (the instance begin, when called from checkAlarms) plus
        // the lead for the repeat type. For example, a weekly reminder beginning at T is
        // suppressed until T + 172,800,000 ms. time is the wall-clock moment of saving.
        ContentValues values = new ContentValues();
        values.put("eventId", reminder.getEventId());
        values.put("time", System.currentTimeMillis());
        values.put("expiry", checkTime + getAdvanceMillis(reminder.getRepeatType()));

        // Updating instead of inserting avoids adding a second row for an event that already has
        // one.
        if (isAlarmed(wContext, reminder.getEventId())) {
            updateAlarmed(wContext, values, reminder.getEventId());
        } else {
            insertAlarmed(wContext, values);
        }
    }

    /**
     * ids must already be a parenthesised comma list such as "(4,9)", as built by checkAlarms, and
     * it is placed into the SQL as is. Returns rows whose saved time is at or before checkTime and
     * whose expiry is at or after it. The caller owns the returned cursor and must close it.
     */
    public static Cursor queryAlarmedIn(Context wContext, String ids, long checkTime) {
        if (wContext == null || ids == null) return null;
        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(wContext);
        if (db == null) {
            return null;
        }
        String rawSql = "SELECT * FROM alarmed WHERE eventId IN " + ids + " AND time<=" + checkTime + " AND expiry>=" + checkTime;
        try {
            return db.rawQuery(rawSql, null);
        } catch (Exception localException) {
        }
        return null;
    }

    /**
     * 是否已经提醒过
     */
    public static boolean isAlarmed(Context wContext, long eventId) {
        // Returns true when any alarmed row exists for the event, whether or not its expiry has
        // passed.
        if (wContext == null || eventId == -1L) return false;
        SQLiteDatabase db = CalendarDbUtils.getReadableDatabase(wContext);
        if (db == null) {
            return false;
        }
        String whereSQL = "SELECT * FROM alarmed WHERE eventId=" + eventId;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(whereSQL, null);
            return cursor.moveToNext();
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * 保存检查提醒的时间
     */
    public static void saveCheckTime(Context wContext, long nowTime) {
        // shouldCheck reads this value back to throttle checkAlarms.
        PreferenceStore.putLong(wContext, "sp_check_passed_events_time_key", nowTime);
    }

    /**
     * Loads the reminder and skips it if it is missing or inactive. The alarm is set before
     * saveAlarmed records it, so recording happens only after the alarm was set. When called from
     * checkAlarms, checkTime is the instance begin.
     */
    public static void scheduleAlarm(Context wContext, long eventId, int requestId, long checkTime) {
        Reminder reminder = EventDao.getEventById(wContext, eventId);
        if (reminder == null || !reminder.isActive()) {
            return;
        }
        PendingIntent intent = buildAlarmIntent(wContext, eventId, requestId);

        long triggerTime = reminder.getTriggerTime(checkTime);
        AlarmScheduler.setAlarm(requestId, intent, triggerTime, reminder.getRepeatInterval());
        saveAlarmed(wContext, reminder, checkTime);
    }

    /**
     * 降低CPU使用，5分钟内不再检查提醒更新的cd
     *
     * @param wContext context
     * @return 是否需要检查
     */
    public static boolean shouldCheck(Context wContext) {
        // Math.abs makes a stored time more than five minutes in the future count as stale too,
        // for example if the device clock moved backwards. With nothing stored, the default 0
        // makes the first call return true, and any exception also returns true.
        try {
            long checkTime = PreferenceStore.getLong(wContext, "sp_check_passed_events_time_key", 0L);
            return Math.abs(System.currentTimeMillis() - checkTime) > 5 * 60 * 1000;
        } catch (Exception localException) {
        }
        return true;
    }

    public static void checkAlarms(Context wContext) {
        //降低CPU使用，5分钟内不再检查提醒更新的cd
        if (!shouldCheck(wContext)) return;
        // second and checkTime bound the instance query, and both are read before the check time
        // is saved.
        long second = CalendarUtils.now().getTimeInMillis();
        long checkTime = System.currentTimeMillis();

        // The check time is saved before any other work, so even a failure later in this pass
        // delays the next check by five minutes.
        saveCheckTime(wContext, checkTime);

        // 查询区间内的事件实例
        Cursor cursor = EventInstances.queryInstances(wContext, second, checkTime);
        if (cursor == null) return;

        // checkedMap holds the latest instance begin per event. sb collects each event id once, in
        // first-seen order, for the IN list.
        Map<Integer, Long> checkedMap = new HashMap();
        StringBuilder sb = new StringBuilder();
        sb.append('(');

        try {
            cursor.moveToPosition(-1);
            int eventIdIndex = cursor.getColumnIndex("eventId");
            int startIndex = cursor.getColumnIndex("begin");

            // isAfterLast is tested before moveToNext. For instances of events 4, 9 and 4, the map
            // keeps the larger begin for event 4 plus one entry for event 9, and sb becomes
            // "(4,9,".
            while (!cursor.isAfterLast() && cursor.moveToNext()) {
                int eventId = cursor.getInt(eventIdIndex);
                long begin = cursor.getLong(startIndex);

                Long lastValue = checkedMap.get(eventId);
                if (null == lastValue) {
                    checkedMap.put(eventId, begin);
                    sb.append(eventId).append(",");
                } else {
                    if (begin > lastValue) {
                        checkedMap.put(eventId, begin);
                    }
                }
            }
        } catch (Exception localException) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        // Removes the trailing comma, so "(4,9," becomes "(4,9)". With no rows, sb is just "(",
        // and the size check below returns before the list is used.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(')');

        if (checkedMap.size() <= 0) return;

        // 查询在此区间中的已提醒记录
        Cursor checkedCursor = queryAlarmedIn(wContext, sb.toString(), checkTime);
        if (checkedCursor == null) return;
        try {
            checkedCursor.moveToPosition(-1);
            int eventIdIndex = checkedCursor.getColumnIndex("eventId");
            while (!checkedCursor.isAfterLast() && checkedCursor.moveToNext()) {
                int eventId = checkedCursor.getInt(eventIdIndex);
                checkedMap.remove(eventId);
            }

        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(checkedCursor);
        }

        // Each remaining event is scheduled with its latest begin as the check time. That value
        // becomes both the basis for the trigger time and the start of its expiry window.
        if (checkedMap.size() <= 0) return;
        // 设置App内定时器
        for (Map.Entry<Integer, Long> entry : checkedMap.entrySet()) {
            // Each event uses its own id as the request code, so alarms for different events do
            // not replace each other.
            scheduleAlarm(wContext, entry.getKey(), entry.getKey(), entry.getValue());
        }
    }

    /**
     * Overwrites the columns given in values on every alarmed row for the event, and returns true
     * when at least one row matched.
     */
    public static boolean updateAlarmed(Context wContext, ContentValues values, long eventId) {
        if (wContext == null || values == null) return false;

        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(wContext);
        if (db == null) {
            return false;
        }
        try {
            String where = "eventId=?";
            String[] whereArgs = new String[]{String.valueOf(eventId)};
            int count = db.update("alarmed", values, where, whereArgs);
            return count > 0;
        } catch (Exception localException) {
        }
        return false;
    }
}

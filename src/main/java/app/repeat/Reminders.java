/*
 * Reads and writes an event's rows in the reminder table and converts between ReminderType values,
 * their minute offsets and a bit-flag int. saveReminders deletes the event's rows, decodes flags
 * with typesFromFlags and inserts one row per type. queryReminders reads rows back in minute order
 * and maps each one through TYPES_BY_MINUTES. toFlags ORs the flags together. RT_NOT_REMIND has
 * flag 0, and any list containing it encodes to 0, which decodes back to just RT_NOT_REMIND.
 */
package app.repeat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.calendar.db.CalendarDbHelper;
import app.calendar.db.CalendarDbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import util.io.IoUtils;

/**
 * 访问 reminder 表
 */
public class Reminders {

    /**
     * 所有提醒类型
     */
    public static final ReminderType[] ALL_TYPES = new ReminderType[] {
            ReminderType.RT_NOT_REMIND, ReminderType.RT_EVENT_HAPPEN, ReminderType.RT_BEFORE_5_MINUTES,
            ReminderType.RT_BEFORE_15_MINUTES, ReminderType.RT_BEFORE_30_MINUTES,
            ReminderType.RT_BEFORE_1_HOUR, ReminderType.RT_BEFORE_1_DAY,
            ReminderType.RT_BEFORE_3_DAYS, ReminderType.RT_BEFORE_7_DAYS
    };

    /**
     * 短时间的提醒类型
     */
    public static final ReminderType[] SHORT_TYPES = new ReminderType[] {
            ReminderType.RT_NOT_REMIND, ReminderType.RT_EVENT_HAPPEN, ReminderType.RT_BEFORE_5_MINUTES,
            ReminderType.RT_BEFORE_15_MINUTES,
            ReminderType.RT_BEFORE_30_MINUTES, ReminderType.RT_BEFORE_1_HOUR
    };

    /**
     * 含天数的reminder
     */
    public static final ReminderType[] TYPES_WITH_DAYS = new ReminderType[] {
            ReminderType.RT_NOT_REMIND, ReminderType.RT_EVENT_HAPPEN, ReminderType.RT_BEFORE_5_MINUTES,
            ReminderType.RT_BEFORE_15_MINUTES, ReminderType.RT_BEFORE_30_MINUTES,
            ReminderType.RT_BEFORE_1_HOUR, ReminderType.RT_BEFORE_1_DAY, ReminderType.RT_BEFORE_3_DAYS
    };

    /**
     * Keyed by the minutes of ALL_TYPES. Their nine minute values (-1, 0, 5, 15, 30, 60, 1440,
     * 4320, 10080) are distinct, so no entry overwrites another.
     */
    public static final HashMap<Integer, ReminderType> TYPES_BY_MINUTES;

    static {
        TYPES_BY_MINUTES = new HashMap<Integer, ReminderType>();
        //添加ALL_TYPES到TYPES_BY_MINUTES
        for (ReminderType type : ALL_TYPES) {
            TYPES_BY_MINUTES.put(type.getMinutes(), type);
        }
    }

    /**
     * 删除reminder
     *
     * @param context
     * @param eventId 日程Id
     */
    public static void deleteReminders(Context context, long eventId) {
        // The success result is dropped.
        deleteRemindersChecked(context, eventId);
    }

    private static boolean deleteRemindersChecked(Context context, long eventId) {
        // A null context, a negative id or a missing database all count as success. Only an
        // exception from delete returns false, which makes saveReminders stop.
        if (context == null || eventId < 0) {
            return true;
        }

        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(context);
        if (db == null) {
            return true;
        }

        try {
            db.delete("reminder", "eventId=?",
                    new String[] {
                        String.valueOf(eventId)
                    });
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 将提醒类型列表合并为标志位
     * @param rts
     * @return
     */
    public static int toFlags(List<ReminderType> rts) {
        int result = 0;
        // Five minutes plus one hour gives 2 | 16 = 18. A list containing RT_NOT_REMIND gives 0
        // even if it holds other types.
        if (rts == null || containsNotRemind(rts)) {
            return result;
        }

        for (ReminderType type : rts) {
            result |= type.getFlag();
        }

        return result;
    }

    /**
     * 读取游标中的提醒提前分钟数，并根据分钟数返回枚举的标签
     * @return 返回标签
     */
    public static ReminderType readReminderType(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        // Minutes that match no type give null, and queryReminders drops those rows.
        int minutes = cursor.getInt(cursor.getColumnIndex("minutes"));

        return TYPES_BY_MINUTES.get(minutes);
    }

    /**
     * 获取所有ReminderType标签数组
     * @return
     */
    public static ReminderType[] getAllTypes() {
        // Returns the shared array itself, not a copy.
        return ALL_TYPES;
    }

    /**
     * 查询指定日程的提醒类型
     * @param context
     * @param eventId
     * @return 返回提醒类型列表
     */
    public static List<ReminderType> queryReminders(Context context, long eventId) {
        // Null context or database gives an empty list. An exception during reading also gives an
        // empty list.
        List<ReminderType> types = new ArrayList<ReminderType>();
        if (context == null) {
            return types;
        }

        SQLiteDatabase db = CalendarDbUtils.getReadableDatabase(context);
        if (db == null) {
            return types;
        }

        Cursor cursor = null;
        try {
            // Ascending minutes, so the on-time reminder comes before the five-minute one, and so
            // on.
            cursor = db.rawQuery("SELECT * FROM reminder WHERE eventId=" + eventId + " ORDER BY minutes", null);
            while (cursor.moveToNext()) {
                ReminderType rt = readReminderType(cursor);
                if (rt != null) {
                    types.add(rt);
                }
            }

            // An event with no matching rows reads as RT_NOT_REMIND. An empty result therefore
            // means only a missing context or database, or a read failure.
            if (types.isEmpty()) {
                types.add(ReminderType.RT_NOT_REMIND);
            }
        } catch (Exception e) {
            types.clear();
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return types;
    }

    /**
     * 提醒标签，根据eventId查询。
     *
     * @param context
     * @param eventIds
     * @return
     */
    public static Cursor queryRemindersByEventIds(Context context, String eventIds) {
        if (context == null) {
            return null;
        }

        SQLiteDatabase db = CalendarDbUtils.getReadableDatabase(context);
        if (db == null) {
            return null;
        }

        try {
            // eventIds is placed after IN as given, so the caller must pass a parenthesized list
            // such as (1,2,3).
            return db.rawQuery("SELECT * FROM reminder WHERE eventId IN " + eventIds, null);
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    /**
     * 判断包含NOT_REMIND，返回true or false
     *
     * @param list
     * @return
     */
    public static boolean containsNotRemind(List<ReminderType> list) {
        return list != null && list.contains(ReminderType.RT_NOT_REMIND);
    }

    /**
     * 保存指定日程的提醒时间
     *
     * @param context
     * @param flags   提醒标签
     * @param eventId 日程Id
     */
    public static void saveReminders(Context context, int flags, long eventId) {
        if (context == null) {
            return;
        }

        CalendarDbHelper dbHelper = CalendarDbHelper.getInstance(context);
        if (dbHelper == null) {
            return;
        }

        // Stored rows are cleared before anything else, so with flags ≤ 0 the event is left with
        // no reminders.
        if (!deleteRemindersChecked(context, eventId)) {
            return;
        }

        if (flags <= 0) {
            return;
        }

        List<ReminderType> types = typesFromFlags(flags);
        if (types == null || types.size() <= 0 || containsNotRemind(types)) {
            return;
        }

        List<ContentValues> values = new ArrayList<ContentValues>();
        for (ReminderType type : types) {
            ContentValues value = new ContentValues();
            value.put("eventId", eventId);
            value.put("minutes", type.getMinutes());
            // Every row is stored with method 1.
            value.put("method", 1);
            values.add(value);
        }

        for (ContentValues ins : values) {
            dbHelper.insertReminder(ins);
        }
    }

    /**
     * 根据flags获得包含的ReminderType
     *
     * @param flags
     * @return List<ReminderType>
     */
    public static List<ReminderType> typesFromFlags(int flags) {
        List<ReminderType> result = new ArrayList<ReminderType>();
        if (flags <= 0) {
            result.add(ReminderType.RT_NOT_REMIND);
            return result;
        }

        for (ReminderType type : ReminderType.values()) {
            // values() is in declaration order, so the result is in ascending minutes: 18 gives
            // five minutes and one hour. Bits other than 1 to 128 are ignored, so 256 alone gives
            // RT_NOT_REMIND.
            if (type != ReminderType.RT_NOT_REMIND && (type.getFlag() & flags) > 0) {
                result.add(type);
            }
        }

        if (result.size() <= 0) {
            result.add(ReminderType.RT_NOT_REMIND);
        }

        return result;
    }

    /**
     * 提醒标签
     */
    public enum ReminderType {
        /**
         * Each constant takes a label, minutes before the event and a flag. The flags are distinct
         * powers of two, except RT_NOT_REMIND's 0, which no bit test can match.
         */
        RT_NOT_REMIND("不提醒",-1,0),
        RT_EVENT_HAPPEN("正点提醒",0,1),
        RT_BEFORE_5_MINUTES("提前5分钟",5,2),
        RT_BEFORE_15_MINUTES("提前15分钟",15,4),
        RT_BEFORE_30_MINUTES("提前30分钟",30,8),
        RT_BEFORE_1_HOUR("提前1小时",60,16),
        RT_BEFORE_1_DAY("提前1天", 60 * 24,32),
        RT_BEFORE_3_DAYS("提前3天", 3 * 60 * 24,64),
        RT_BEFORE_7_DAYS("提前7天", 7 * 60 * 24,128);

        public final String label;
        public final int minutes;
        public final int flag;

        private ReminderType(String label, int minutes, int flag) {
            this.label = label != null ? label : "";
            this.minutes = minutes;
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

        public int getMinutes() {
            return minutes;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Builds a new array on each call, unlike the shared ALL_TYPES.
         */
        public static ReminderType[] listAll() {
            return new ReminderType[] { RT_NOT_REMIND, RT_EVENT_HAPPEN,
                    RT_BEFORE_5_MINUTES, RT_BEFORE_15_MINUTES, RT_BEFORE_30_MINUTES,
                    RT_BEFORE_1_HOUR, RT_BEFORE_1_DAY, RT_BEFORE_3_DAYS, RT_BEFORE_7_DAYS,
            };
        }
    }
}

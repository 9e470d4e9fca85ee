/*
 * Static access to the "events" SQLite table, mapping rows to Reminder objects through fromCursor.
 * Readers load the whole table, and getEventsOn matches it against a day, including yearly,
 * monthly, weekly and daily repeats; getNextEvent and DayEventCache build on those reads. Writers
 * (insert, update, delete) perform the database change, and only when a row was affected do they
 * refresh reminders, event instances, the alert service, widgets and a reminder-changed broadcast.
 * Failures are swallowed and reported as null or false, so callers cannot tell an error from
 * "nothing found".
 */
package app.repeat;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.calendar.db.CalendarDbUtils;
import appbase.AppContextHolder;
import reminder.Reminder;
import app.navigation.CalendarUtils;
import app.util.ListUtilsKt;
import com.ralrazo.reminder.alert.AlertService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import util.io.IoUtils;

/**
 * 表：events
 * 说明：事件
 * {@link #getEventsOn(Context, Calendar)}
 * {@link #getEventById(Context, long)}
 */
public class EventDao {

    /**
     * reminders is a flag set built by Reminders.toFlags; any value above zero turns the event's
     * reminder on. Events failing isValid are rejected before the database is opened.
     */
    public static boolean insertEvent(Context context, Reminder event, int reminders) {
        if (context == null ||
                event == null ||
                !event.isValid()) {
            return false;
        }

        long id;
        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(context);
        if (db == null) return false;

        // Set before toContentValues so the stored row carries the enabled state.
        event.setReminderEnabled(reminders > 0);

        try {
            ContentValues values = event.toContentValues();
            id = db.insert("events", null, values);
            if (id > 0) {
                // The new row id must be on the event before reminders and instances are saved,
                // since both are keyed by it.
                event.setId(id);
                Reminders.saveReminders(context, reminders, id);

                context.sendBroadcast(new Intent("com.evtelix.calendar.action.reminder_changed"));

                // Instances are rebuilt after the row and reminders exist; true marks this as a
                // newly inserted event.
                EventInstances.updateEventInstancesSync(context, event, true);

                AlertService.launchService(context);
            }
            // SQLiteDatabase.insert returns -1 on failure; an exception thrown by any later
            // follow-up step lands in the catch and returns false even though the row was already
            // written.
            return id != -1;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean saveEvent(Context context, Reminder event, int reminders) {
        if (context == null || event == null) {
            return false;
        }
        // isNew picks insert or update, so the event's own state decides whether a row is created.
        return event.isNew() ? insertEvent(context, event, reminders) :
                updateEvent(context, event, reminders);
    }

    /**
     * 根据 Cursor 数据解析出 Event 对象。
     */
    public static Reminder fromCursor(Cursor cursor) {
        // Expects every column read below to exist in the cursor's current row; integer flags
        // become booleans where non-zero means true.
        if (cursor == null) return null;

        Reminder event = new Reminder();
        event.setId(cursor.getLong(cursor.getColumnIndex("id")));
        event.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        event.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        event.setDtStart(cursor.getLong(cursor.getColumnIndex("dtstart")));
        event.setDtEnd(cursor.getLong(cursor.getColumnIndex("dtend")));
        event.setEventTimezone(cursor.getString(cursor.getColumnIndex("eventTimezone")));
        event.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        event.setLunar(cursor.getInt(cursor.getColumnIndex("lunar")) != 0);
        event.setAccessLevel(cursor.getInt(cursor.getColumnIndex("accessLevel")));
        event.setHasAlarm(cursor.getInt(cursor.getColumnIndex("hasAlarm")) != 0);
        event.setRrule(cursor.getString(cursor.getColumnIndex("rrule")));
        event.setRdate(cursor.getString(cursor.getColumnIndex("rdate")));
        event.setMinutes(cursor.getInt(cursor.getColumnIndex("minutes")));
        event.setMethod(cursor.getInt(cursor.getColumnIndex("method")));
        event.setType(cursor.getInt(cursor.getColumnIndex("type")));
        event.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
        return event;
    }

    /**
     * Builds the same yyyyMMdd text as DayEventCache.formatDate; the rdate check in getEventsOn is
     * a substring search for it.
     */
    public static String formatDate(@NonNull Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return format.format(calendar.getTime());
    }

    /**
     * 获取指定日期发生的事件列表（含重复事件）。
     */
    public static List<Reminder> getEventsOn(Context context, Calendar target) {
        // Returns null when inputs are missing or the table is empty or unreadable, but an empty
        // list when events exist and none match, so callers must handle both.
        if (context == null || target == null) return null;
        List<Reminder> events = getAllEvents(context);
        if (events == null || events.size() <= 0) return null;
        List<Reminder> list = new ArrayList<>();
        Calendar s;
        for (Reminder event : events) {
            s = Calendar.getInstance();
            s.setTimeInMillis(event.getDtStart());
            // An event always matches the day it starts on, whatever its repeat type.
            if (CalendarUtils.isSameDay(target, s)) {
                list.add(event);
                continue;
            }

            int tgY = target.get(Calendar.YEAR);
            int tgM = target.get(Calendar.MONTH);
            int tgD = target.get(Calendar.DAY_OF_MONTH);
            int sY = s.get(Calendar.YEAR);
            int sM = s.get(Calendar.MONTH);
            int sD = s.get(Calendar.DAY_OF_MONTH);
            RepeatTypes.RepeatType type = event.getRepeatType();
            if (type == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_YEAR) {
                if (event.isRdate()) {
                    String rdate = event.getRdate();
                    String tg = formatDate(target);
                    if (!TextUtils.isEmpty(rdate) && rdate.contains(tg)) {
                        list.add(event);
                    }
                } else if (tgY >= sY && tgM == sM && tgD == sD) {
                    list.add(event);
                }
            } else if (type == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_MONTH) {
                // after() compares full instants, so later days match only when their day of month
                // equals the start's; months without that day are skipped.
                if (target.after(s) && tgD == sD) {
                    list.add(event);
                }
            } else if (type == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_WEEK) {
                int tgWeek = target.get(Calendar.DAY_OF_WEEK);
                int sWeek = s.get(Calendar.DAY_OF_WEEK);
                if (target.after(s) && tgWeek == sWeek) {
                    list.add(event);
                }
            } else if (type == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_DAY) {
                if (target.after(s)) {
                    list.add(event);
                }
            }
        }
        return list;
    }


    /**
     * Every row is loaded, ordered by the type column; an empty table gives an empty list, while a
     * query error gives null.
     */
    public static List<Reminder> getAllEvents(Context context) {
        if (context == null) return null;
        SQLiteDatabase db = CalendarDbUtils.getReadableDatabase(context);
        if (db == null) return null;

        Cursor cursor = null;
        try {
            String query = "SELECT * FROM events ORDER BY type";
            cursor = db.rawQuery(query, null);
            List<Reminder> events = new ArrayList<>();
            Reminder event;
            while (cursor.moveToNext()) {
                event = fromCursor(cursor);
                if (event != null) {
                    events.add(event);
                }
            }
            return events;
        } catch (Exception e) {
        } finally {
            // Runs on success and on error, so the cursor is closed whichever path returns.
            IoUtils.closeQuietly(cursor);
        }

        return null;
    }

    public static Reminder getEventById(Context context, long id) {
        // -1 is treated as "no id" and skips the query.
        if (context == null || id == -1) return null;

        SQLiteDatabase db = CalendarDbUtils.getReadableDatabase(context);
        if (db == null) return null;

        Cursor cursor = null;
        try {
            // The id is a long, so concatenation can only insert digits and an optional sign into
            // the SQL.
            String query = "SELECT * FROM events WHERE id=" + id;
            cursor = db.rawQuery(query, null);
            if (cursor.moveToNext()) {
                return fromCursor(cursor);
            }
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }


    /**
     * 获取指定日期中，在指定时间之后最先结束的日程。
     */
    public static Reminder getNextEvent(Calendar target) {
        // Uses the application context from AppContextHolder rather than a passed-in one.
        final List<Reminder> list = getEventsOn(AppContextHolder.getContext(), target);
        final int count = ListUtilsKt.sizeOrZero(list);
        if (count <= 0) return null;

        // The target's own time is the reference, so the result depends on its time of day and not
        // only its date.
        final long now = target.getTimeInMillis();
        Reminder event;
        Reminder out = null;
        for (int i = 0; i < list.size(); i++) {
            event = list.get(i);
            if (event == null) continue;

            if (event.getDtEnd() > now) { // 当前事件未结束。
                if (out == null) { // 无备选事件
                    out = event;
                } else if (out.getDtEnd() > event.getDtEnd()) {
                    out = event;
                }
            }
        }
        return out;
    }


    public static Reminder getSpecialEvent(Context context) {
        if (context == null) return null;

        SQLiteDatabase db = CalendarDbUtils.getReadableDatabase(context);
        if (db == null) return null;

        Cursor cursor = null;
        try {
            // Returns only the first row whose type column is 1001, or null when none exists.
            String query = "SELECT * FROM events WHERE type=1001";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToNext()) {
                return fromCursor(cursor);
            }
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }


    public static boolean deleteEvent(Context context, long eventId) {
        if (context == null || eventId == -1) {
            return false;
        }
        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(context);
        if (db == null) return false;

        int affected = 0;
        try {
            affected = db.delete("events", "id=?", new String[]{String.valueOf(eventId)});
            // Follow-up cleanup runs only when a row was actually deleted, so deleting an unknown
            // id has no side effects.
            if (affected > 0) {
                EventInstances.deleteInstances(context, eventId);

                AlertService.launchService(context);

                WidgetRefresher.deleteAlarmed(context, eventId);

                context.sendBroadcast(new Intent("com.evtelix.calendar.action.reminder_changed"));
            }
        } catch (Exception e) {
        }
        return affected > 0;
    }


    public static boolean updateEvent(Context context, Reminder event, int reminders) {
        if (context == null || event == null) {
            return false;
        }
        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(context);
        if (db == null) return false;

        // Same flag rule as insertEvent: reminders above zero enables the reminder before the
        // values are built.
        event.setReminderEnabled(reminders > 0);

        int affected = 0;
        try {
            ContentValues values = event.toContentValues();
            // Matches by the event's id, so an event whose id has no row updates nothing and
            // returns false.
            affected = db.update("events", values, "id=?", new String[]{String.valueOf(event.getId())});
            if (affected > 0) {
                Reminders.saveReminders(context, reminders, event.getId());

                context.sendBroadcast(new Intent("com.evtelix.calendar.action.reminder_changed"));

                // false tells the instance refresh this is an existing event, unlike insertEvent's
                // true.
                EventInstances.updateEventInstancesSync(context, event, false);

                WidgetRefresher.deleteAlarmed(context, event.getId());

                AlertService.launchService(context);
            }
        } catch (Exception e) {
        }
        // As with insert, an exception in a follow-up step returns false even though the row was
        // already updated.
        return affected > 0;
    }

    /**
     * 重置提醒。
     */
    public static void resetReminders(Context context) {
        List<Reminder> events = getAllEvents(context);
        if (events == null || events.size() <= 0) return;

        // Every event lacking an alarm is given a single reminder of the event-happen type,
        // converted to a flag set for updateEvent.
        List<Reminders.ReminderType> reminders = new ArrayList<>();
        reminders.add(Reminders.ReminderType.RT_EVENT_HAPPEN);
        int flags = Reminders.toFlags(reminders);

        for (Reminder event : events) {
            if (!event.isHasAlarm()) {
                event.setHasAlarm(true);
                // Method -1 is the same value setMethod writes when turning it off.
                event.setMethod(-1);
                // Each update runs the full follow-up chain, so one broadcast and one service
                // launch occur per changed event.
                updateEvent(context, event, flags);
            }
        }
    }

    /**
     * Writes only the method column (0 when on, -1 when off) and, unlike updateEvent, triggers no
     * broadcast, instance refresh or service launch.
     */
    public static boolean setMethod(Context context, long id, boolean on) {
        if (context == null || id == -1) return false;

        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(context);
        if (db == null) return false;

        int affected = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("method", on ? 0 : -1);
            affected = db.update("events", values, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
        }
        return affected > 0;
    }


}

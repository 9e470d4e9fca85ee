/*
 * Models one stored event row and the time math around it. toContentValues writes the row and
 * first recomputes rdate. getRepeatType and setRepeatType map between the rrule string and the
 * repeat enum. occurrences expands rrule and rdate into start times, which getEventTime,
 * getRemindTime and the alarm scheduler build on. Many getters and setters are aliases of dtStart.
 */
package reminder;

import android.content.ContentValues;
import android.text.TextUtils;

import app.navigation.CalendarUtils;
import app.repeat.EventDao;
import app.repeat.RecurrenceRule;
import app.repeat.RecurrenceUtils;
import app.repeat.Reminders;
import app.repeat.RepeatTypes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One row of the events table: a schedule (type 0), a birthday (1, or 1001 for the one made from
 * the user's own birth data) or an anniversary (2). The repeat is kept as an rrule; a lunar yearly
 * repeat is kept as the solar dates of its lunar day in rdate. method 0 is switched on, -1 off.
 */
public class Reminder implements Serializable {
    /**
     * A fixed 86,400,000 ms; every day is taken as the same length.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private long id;
    private String title;
    private String description;
    private long dtStart;
    private long dtEnd;
    private String eventTimezone;
    private String duration;
    private boolean lunar;
    private int accessLevel;
    private boolean hasAlarm;
    private String rrule;
    private String rdate;
    private int minutes;
    private int method;
    private int type;
    private String extra;

    /**
     * A new reminder starts at the current minute in the default time zone. With id 0 it counts as
     * new, and with hasAlarm false it is inactive until enabled.
     */
    public Reminder() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        dtStart = c.getTimeInMillis();
        eventTimezone = c.getTimeZone().getID();
    }

    /** The reminder of the given day whose time ends first after the given time. */
    public static Reminder getReminder(Calendar day) {
        // Delegates to EventDao, which does the query.
        return EventDao.getNextEvent(day);
    }

    /**
     * Has a side effect: rdate is overwritten first, so set lunar, rrule and dtStart before
     * calling. A lunar yearly event gets fresh dates, and any other event has its rdate cleared.
     */
    public ContentValues toContentValues() {
        // A lunar yearly repeat is stored as the solar dates of its lunar day up to the last supported year.
        rdate = lunar && getRepeatType() == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_YEAR
                ? RecurrenceUtils.formatInstanceDates(dtStart, CalendarUtils.maxDate.getTimeInMillis()) : null;
        ContentValues values = new ContentValues();
        // A null title is written as an empty string; other null fields are written as null.
        values.put("title", title == null ? "" : title);
        values.put("description", description);
        values.put("dtstart", dtStart);
        values.put("dtend", dtEnd);
        values.put("eventTimezone", eventTimezone);
        values.put("duration", duration);
        values.put("lunar", lunar ? 1 : 0);
        values.put("accessLevel", accessLevel);
        values.put("hasAlarm", hasAlarm ? 1 : 0);
        values.put("rrule", rrule);
        values.put("rdate", rdate);
        values.put("minutes", minutes);
        values.put("method", method);
        values.put("type", type);
        values.put("extra", extra);
        return values;
    }

    public boolean isNew() {
        // An id of 0 or below means the row was never inserted.
        return id <= 0;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(title) && dtStart > 0;
    }

    public boolean isExcluded() {
        return dtStart <= 0;
    }

    /** The birthday made from the user's own birth data can't be deleted here. */
    public boolean isReadOnly() {
        return type == 1001;
    }

    public boolean isActive() {
        // AlarmScheduler skips any event for which this is false; both the flag and a method other
        // than -1 are needed.
        return hasAlarm && method != -1;
    }

    public boolean shouldNotify() {
        return isActive();
    }

    public boolean isRdate() {
        return !TextUtils.isEmpty(rdate);
    }

    public void setReminderEnabled(boolean enabled) {
        hasAlarm = enabled;
    }

    public RepeatTypes.RepeatType getRepeatType() {
        // A missing rrule means no repeat. Otherwise the rule is parsed on every call, and any
        // frequency besides the four listed maps to no repeat.
        if (TextUtils.isEmpty(rrule)) {
            return RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT;
        }
        RecurrenceRule rule = new RecurrenceRule();
        rule.parse(rrule);
        switch (rule.freq) {
            case RecurrenceRule.DAILY:
                return RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_DAY;
            case RecurrenceRule.WEEKLY:
                return RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_WEEK;
            case RecurrenceRule.MONTHLY:
                return RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_MONTH;
            case RecurrenceRule.YEARLY:
                return RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_YEAR;
            default:
                return RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT;
        }
    }

    public void setRepeatType(RepeatTypes.RepeatType repeatType) {
        RecurrenceRule rule = new RecurrenceRule();
        if (repeatType == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_DAY) {
            rule.freq = RecurrenceRule.DAILY;
        } else if (repeatType == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_WEEK) {
            rule.freq = RecurrenceRule.WEEKLY;
        } else if (repeatType == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_MONTH) {
            rule.freq = RecurrenceRule.MONTHLY;
        } else if (repeatType == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_YEAR) {
            rule.freq = RecurrenceRule.YEARLY;
        }
        // Only freq is set, so this replaces the whole rrule and drops any other rule parts. A
        // repeat type outside the four leaves freq as the fresh rule has it, and rrule becomes
        // null when that is 0.
        rrule = rule.freq == 0 ? null : rule.toString();
    }

    /** Fixed repeat interval for an alarm: daily and weekly repeats only. */
    public long getRepeatInterval() {
        // Monthly and yearly repeats give 0, which setAlarm treats as a one-off exact alarm.
        RepeatTypes.RepeatType t = getRepeatType();
        if (t == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_DAY) return DAY;
        if (t == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_WEEK) return 7 * DAY;
        return 0;
    }

    public long getTriggerTime(long begin) {
        // Negative minutes count as zero. Example: begin 10:00 with 30 minutes gives 9:30; with -1
        // it gives 10:00.
        return begin - Math.max(minutes, 0) * 60000L;
    }

    /** Start times of the occurrences in [begin, end]; a single one at dtstart without a repeat. */
    public long[] occurrences(long begin, long end) {
        if (TextUtils.isEmpty(rrule) && TextUtils.isEmpty(rdate)) {
            // Without rrule or rdate there is a single inclusive check of dtStart against [begin,
            // end].
            return dtStart >= begin && dtStart <= end ? new long[]{dtStart} : new long[0];
        }
        // begin is raised to dtStart so that no occurrence before the event's own start is asked
        // for.
        return RecurrenceUtils.computeInstanceTimes(rrule, rdate, dtStart, Math.max(begin, dtStart), end);
    }

    /** The first occurrence from the start of today on, or dtstart when there is none. */
    public long getEventTime() {
        long today = startOfToday();
        long next = Long.MAX_VALUE;
        // The window runs from midnight, so an occurrence earlier today that has already passed
        // still counts. Example: a daily 08:00 event seen at 15:00 returns today's 08:00.
        for (long t : occurrences(today, today + 400 * DAY)) {
            if (t >= today && t < next) next = t;
        }
        // Also falls back to dtStart when nothing occurs in the next 400 days.
        return next == Long.MAX_VALUE ? dtStart : next;
    }

    /** The last occurrence before today, or dtstart when there is none. */
    public long getRemindTime() {
        long today = startOfToday();
        long last = Long.MIN_VALUE;
        // today - 1 ends the window at the last millisecond of yesterday, looking back at most 400
        // days.
        for (long t : occurrences(today - 400 * DAY, today - 1)) {
            if (t < today && t > last) last = t;
        }
        return last == Long.MIN_VALUE ? dtStart : last;
    }

    /** True when none of the chosen alarms of a non-repeating reminder lies ahead. */
    public boolean isExpired(int reminderFlags) {
        // Repeating reminders are never expired.
        if (getRepeatType() != RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Example: dtStart at 10:00, a 15-minute type, and now 9:50 gives an alarm at 9:45, which
        // has passed, so the reminder is expired unless another chosen type is still ahead. With
        // no types in the flags, the result is true.
        for (Reminders.ReminderType t : Reminders.typesFromFlags(reminderFlags)) {
            if (dtStart - Math.max(t.getMinutes(), 0) * 60000L > now) {
                return false;
            }
        }
        return true;
    }

    public String getTypeName() {
        switch (type) {
            case 1:
            case 1001:
                return "生日";
            case 2:
                return "纪念日";
            default:
                return "日程";
        }
    }

    public String getNotifyTitle(long time) {
        String name = TextUtils.isEmpty(title) ? getTypeName() : title;
        // Birthdays and anniversaries get the type name appended, e.g. title "妈妈" with type 1
        // gives "妈妈生日".
        if (type == 1 || type == 1001 || type == 2) {
            name = name + getTypeName();
        }
        // A time of zero or below gives the bare name; otherwise "M月d日 HH:mm" is added in the
        // default time zone.
        if (time <= 0) {
            return name;
        }
        return name + " " + new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault()).format(time);
    }

    public String getNotifyContent() {
        if (!TextUtils.isEmpty(description)) {
            return description;
        }
        return getTypeName() + "提醒";
    }

    /**
     * Midnight of today in the default time zone; both the look-ahead and look-back windows hang
     * on it.
     */
    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A schedule's text is its title; an anniversary's text is its description beside the name. */
    public String getContent() {
        return type == 2 ? description : title;
    }

    /**
     * Routes by type in the same way as getContent, so set the type before calling this.
     */
    public void setContent(String content) {
        if (type == 2) {
            description = content;
        } else {
            title = content;
        }
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        title = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The same value as getId.
     */
    public long getEventId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDtStart() {
        return dtStart;
    }

    public void setDtStart(long dtStart) {
        this.dtStart = dtStart;
    }

    /**
     * getTime, getStartTime, getTimeInMillis, getBegin, setTime, setStartTime and setEventTime all
     * read or write dtStart. setEventTime does not change what getEventTime returns, because that
     * is computed from occurrences.
     */
    public long getTime() {
        return dtStart;
    }

    public void setTime(long time) {
        dtStart = time;
    }

    public long getStartTime() {
        return dtStart;
    }

    public void setStartTime(long time) {
        dtStart = time;
    }

    public void setEventTime(long time) {
        dtStart = time;
    }

    public long getTimeInMillis() {
        return dtStart;
    }

    public long getBegin() {
        return dtStart;
    }

    public long getDtEnd() {
        return dtEnd;
    }

    public void setDtEnd(long dtEnd) {
        this.dtEnd = dtEnd;
    }

    /**
     * The same value as getDtEnd.
     */
    public long getEnd() {
        return dtEnd;
    }

    public String getEventTimezone() {
        return eventTimezone;
    }

    public void setEventTimezone(String eventTimezone) {
        this.eventTimezone = eventTimezone;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isLunar() {
        return lunar;
    }

    /**
     * Takes effect on rdate only at the next toContentValues.
     */
    public void setLunar(boolean lunar) {
        this.lunar = lunar;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public boolean isHasAlarm() {
        return hasAlarm;
    }

    /**
     * The same as setReminderEnabled.
     */
    public void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public String getRrule() {
        return rrule;
    }

    /**
     * The raw string is kept; getRepeatType and getRepeatInterval parse it on each call.
     */
    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public String getRdate() {
        return rdate;
    }

    /**
     * Overwritten by the next toContentValues.
     */
    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    public int getMinutes() {
        return minutes;
    }

    /**
     * getTriggerTime treats negative values as zero.
     */
    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getMethod() {
        return method;
    }

    /**
     * A value of -1 makes isActive false even while hasAlarm is set.
     */
    public void setMethod(int method) {
        this.method = method;
    }

    public int getType() {
        return type;
    }

    /**
     * Changes how getContent, setContent, getTypeName and getNotifyTitle treat the title and
     * description.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

/*
 * Keeps the user's birth information as JSON in preferences and turns it into a yearly calendar
 * reminder and a birthday notification. saveUserInfo writes the JSON before calling
 * addCalendarEvent, so loadUserInfo, which addBirthdayReminder and showBirthdayNotification both
 * use, reads the new data. Two preference flags stop repeats: one per day key for the notification
 * and one global flag for the calendar event.
 */
package app.birthday

import android.content.Context
import appbase.AppContextHolder
import app.exitdialog.BirthdayNotifier
import app.fortune.model.BirthInfo
import app.navigation.CalendarUtils
import app.navigation.PreferenceStore
import app.push.PushManager
import reminder.Reminder
import app.repeat.EventDao
import app.repeat.RecurrenceRule
import app.repeat.Reminders
import java.util.Calendar

object BirthdayReminder {

    fun addBirthdayReminder(auto: Boolean) {
        if (auto) {
            addCalendarEvent(AppContextHolder.get(), loadUserInfo())
        }
    }

    fun showBirthdayNotification(context: Context?, day: Calendar?) {
        if (context == null || day == null) {
            return
        }
        // The key from the day is also the preference name of a shown flag, so a second call with
        // the same key shows nothing.
        val key = CalendarUtils.toKey(day)
        val hasShow = PreferenceStore.getBoolean(context, key.toString(), false)
        val ui = loadUserInfo()
        // The flag is written only after a shown notification, so a day that does not match the
        // stored info leaves it unset.
        if (ui != null && !hasShow && ui.matchesDate(day)) {
            val notifier = BirthdayNotifier(context)
            notifier.setInfo(ui)
            notifier.show()
            PreferenceStore.putBoolean(context, key.toString(), true)
        }
    }

    fun addCalendarEvent(context: Context?, info: BirthInfo?) {
        if (context == null || info == null) {
            return
        }
        // Once this flag is set, every later call returns here, including calls from saveUserInfo
        // with changed info, so the event fields are only written on the first successful pass.
        val has = PreferenceStore.getBoolean(context, "sp_has_add_birthday_key", false)
        if (has) {
            return
        }
        // The existing special event is reused if there is one; otherwise a new one is made with
        // the special type 1001.
        var r = EventDao.getSpecialEvent(context)
        if (r == null) {
            r = Reminder()
            r.setType(1001)
        }
        r.setTitle(info.name)
        r.setEventTime(info.toMillis())
        r.setLunar(info.isLunar)
        // The event repeats yearly with a reminder one day before; the flags come from a
        // one-element list holding that same reminder type.
        val rm = RecurrenceRule()
        rm.setYearly()
        r.setRrule(rm.toString())
        val type = Reminders.ReminderType.RT_BEFORE_1_DAY
        r.setMinutes(type.minutes)
        val types = ArrayList<Reminders.ReminderType>().apply {
            add(type)
        }
        EventDao.saveEvent(context, r, Reminders.toFlags(types))
        PreferenceStore.putBoolean(context, "sp_has_add_birthday_key", true)
    }

    fun loadUserInfo(): BirthInfo? {
        val s = PreferenceStore.getString(AppContextHolder.get(), "sp_user_information_key", "")
        return BirthInfo.fromJson(s)
    }

    fun saveUserInfo(info: BirthInfo?) {
        if (info == null || !info.hasName()) {
            return
        }
        val json = info.toJson()
        // A blank serialization is not stored, so it cannot overwrite existing info or trigger the
        // calendar and push steps.
        if (json.isNullOrBlank()) {
            return
        }
        PreferenceStore.putString(AppContextHolder.get(), "sp_user_information_key", json)
        addCalendarEvent(AppContextHolder.get(), info)
        PushManager.fetchTags()
    }
}

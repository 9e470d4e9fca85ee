package model

import app.navigation.CalendarUtils
import com.ralrazo.http.entity.holiday.StatutoryHolidayEntity
import java.util.Calendar

/**
 * The statutory holidays of the years the server publishes (Holiday/Index), by year.
 */
class HolidayData(private val years: List<YearHolidays>) {

    fun currentYear(today: Calendar = Calendar.getInstance()): YearHolidays? = yearOf(today.get(Calendar.YEAR))

    fun nextYear(today: Calendar = Calendar.getInstance()): YearHolidays? = yearOf(today.get(Calendar.YEAR) + 1)

    private fun yearOf(year: Int): YearHolidays? = years.firstOrNull { it.year() == year }

    /** One year's holidays; official is false for a forecast that is not yet published. */
    class YearHolidays(private val year: Int, private val official: Boolean, private val holidays: List<Holiday>) {
        fun year(): Int = year

        fun isOfficial(): Boolean = official

        fun holidays(): List<Holiday> = holidays

        fun totalCount(): Int = holidays.size

        /** The holidays whose days off have not all passed on the given day. */
        fun remainingHolidays(today: Calendar = Calendar.getInstance()): List<Holiday> = holidays.filter {
            it.restEnd == null || CalendarUtils.daysBetween(today.timeInMillis, it.restEnd.timeInMillis) >= 0
        }
    }

    companion object {
        /** Null when there is no year; days are "yyyy-MM-dd", workdays sorted. */
        @JvmStatic
        fun from(years: List<StatutoryHolidayEntity.YearHoliday>?): HolidayData? {
            val list = years?.filterNotNull()?.map { year ->
                val holidays = year.data.orEmpty().filterNotNull().map { h ->
                    val restStart = CalendarUtils.parseCalendar(h.hStart)
                    Holiday(h.name, CalendarUtils.parseCalendar(h.holiday) ?: restStart, restStart,
                        CalendarUtils.parseCalendar(h.hEnd) ?: restStart,
                        h.eData.orEmpty().mapNotNull { CalendarUtils.parseCalendar(it) }.sortedBy { it.timeInMillis })
                }.sortedBy { it.date?.timeInMillis ?: 0L }
                YearHolidays(year.year, year.publish == 1, holidays)
            }
            return if (list.isNullOrEmpty()) null else HolidayData(list)
        }
    }
}

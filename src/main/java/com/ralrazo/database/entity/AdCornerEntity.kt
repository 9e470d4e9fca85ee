/*
 * Row of the ad_corner table, describing one item tied to a single date. dateType selects whether
 * year/month/day are read as a lunar or a solar date. The item is shown from `before` seconds
 * ahead of that day's start until `after` seconds past the day's end. uniqueKey and isInShowPeriod
 * both convert lunar dates to a solar Calendar through LunarCalendar. onClick routes by urlType
 * and url, then logs a click event through onStatistic.
 */
package com.ralrazo.database.entity

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.navigation.CalendarUtils
import app.navigation.LinkRouter
import lunar.LunarCalendar
import analytics.Analytics
import java.util.Calendar
import strings.StringUtils

@Entity(tableName = "ad_corner")
class AdCornerEntity {
    @PrimaryKey(autoGenerate = true)
    var id = 0

    var year = 0

    var month = 0

    var day = 0

    var dateType = 0

    var name: String? = null

    var urlType = 0

    var url: String? = null

    var before = 0

    var after = 0

    var statisticEvent: String? = null


    /**
     * The key is computed on every read from the stored date. Lunar dates are first converted to a
     * solar Calendar and keyed by CalendarUtils.calendarToKey. Solar dates are keyed straight from
     * year, month and day.
     */
    val uniqueKey: Int
        get() = if (this.dateType == LUNAR_CALENDAR) {
            val calendar =
                LunarCalendar.lunarToCalendar(year, month, day, false)
            CalendarUtils.calendarToKey(calendar)
        } else {
            CalendarUtils.solarToKey(this.year, this.month, this.day)
        }

    fun isInShowPeriod(): Boolean {
        //dateType==1说明是农历，则获取农历这天的开始时间，即使跨天
        val calendar = if (dateType == LUNAR_CALENDAR) {
            LunarCalendar.lunarToCalendar(year, month, day, false)
        } else {
            //这天的凌晨的时间戳
            val c: Calendar = CalendarUtils.newCalendar()
            // Calendar months are zero-based, so a stored month of 3 becomes 2 here.
            c.set(year, month - 1, day)
            c
        }
        val startTimeStamp = calendar.timeInMillis / 1000
        //获取day在公历这天结束的时间戳
        val endTimeStamp = (startTimeStamp
                + ONE_DAY_UNIT_SECOND)
        // before and after are seconds, because they are combined with second-based timestamps.
        // Worked example: with before = 3600 and after = 7200, the window runs from one hour
        // before the day's start to two hours after start + 86400. Both ends are inclusive.
        val startBeforeTimeStamp = startTimeStamp - this.before
        //在这天结束的时间戳加上延时的时间
        val lastAfterTimeStamp = endTimeStamp + this.after
        //当前时间
        val currentTimeStamp = System.currentTimeMillis() / 1000
        return startBeforeTimeStamp <= currentTimeStamp && currentTimeStamp <= lastAfterTimeStamp
    }

    fun onClick(context: Context?) {
        if (context == null) return

        LinkRouter.openByType(context, this.urlType, this.url, null)

        onStatistic("tabcalendar_calendar_adcorner_click")
    }

    fun onStatistic(event: String?) {
        // A null or blank event name logs nothing at all, even when statisticEvent is set.
        if (event == null || StringUtils.isBlank(event)) {
            return
        }
        val statisticEvent = this.statisticEvent
        if(statisticEvent == null || StringUtils.isBlank(statisticEvent)){
            Analytics.logEvent(event)
        }else{
            Analytics.logEventWithParam(event, statisticEvent)
        }

    }

    companion object {
        private const val LUNAR_CALENDAR = 1
        private const val ONE_DAY_UNIT_SECOND = 24 * 60 * 60
    }
}

/*
 * Models a weather payload: a WeatherInfo with current conditions, hourly and daily forecasts and
 * lifestyle indices, plus an optional VerData list of CardCommon.CardItem entries. The nested
 * classes are mutable holders. DailyWeather adds computed properties that build a temperature
 * range, parse its time through CalendarUtils and merge day and night conditions into one text.
 */
package com.ralrazo.http.entity.weather

import android.text.TextUtils
import com.evtelix.http.bean.VerData
import com.ralrazo.http.entity.card.CardCommon
import app.navigation.CalendarUtils
import java.util.Calendar
import strings.StringUtils

class WeatherDetailEntity(
    var weatherInfo: WeatherInfo? = null,
    var adLifeStyle: VerData<List<CardCommon.CardItem>>? = null
) {

    /**
     * showHourlyCondition is the only non-nullable field here, and no constructor parameter has a
     * default.
     */
    class WeatherInfo(
        var cityName: String?,
        var cityId: String?,
        var hourlyWeathers: List<HourlyWeather>?,
        var now: CurrentWeather?,
        var weather: List<DailyWeather>?,
        var lifestyle: List<Lifestyle>?,
        var showHourlyCondition: Int
    )

    class Lifestyle(
        var time: String?,
        var data: List<LifeIndex>?
    )

    /**
     * 生活指数
     */
    class LifeIndex(
        var name: String?,
        var icon: String?,
        var desc: String?,
        var suggest: String?,
        var color: String?,
        var type: Int
    )

    class DailyWeather(
        var time: String?,
        var dayWea: String?, // 白天天气
        var nightWea: String?, // 晚上天气
        var dayTemp: String?, // 最高温度
        var nightTemp: String?, // 最低温度
        var dayWindLevel: String?, // 白天风力等级
        var nightWindLevel: String?, // 晚上风力等级
        var dayImg: String?,
        var nightImg: String?,
        var dayWind: String?, // 白天风向
        var nightWind: String?, // 晚上风向
        var aqi: String?
    ) {

        /**
         * Null unless both temperatures are non-empty; the night value comes first as the low,
         * e.g. nightTemp "3" and dayTemp "12" give "3~12°".
         */
        val tempRange: String?
            get() = if (!TextUtils.isEmpty(dayTemp) && !TextUtils.isEmpty(nightTemp)) {
                nightTemp + "~" + dayTemp + "\u00B0"
            } else null

        /**
         * Parses time again on every read; nothing is cached.
         */
        val weatherCalendar: Calendar?
            get() = CalendarUtils.parseCalendar(time)

        val weatherCondition: String?
            get() {
            // Local copies let the compiler smart-cast the mutable properties to non-null before
            // comparing and concatenating them.
            val dayWea = dayWea
            val nightWea = nightWea
            // Blank strings count as missing, so when both sides are blank the result is null.
            val hasDayWea = dayWea != null && !StringUtils.isBlank(dayWea)
            val hasNightWea = nightWea != null && !StringUtils.isBlank(nightWea)
            return if (hasDayWea && hasNightWea) {
                // Equal conditions collapse to one word; otherwise e.g. "晴" and "多云" give "晴转多云".
                if (dayWea == nightWea) dayWea else dayWea + "转" + nightWea
            } else if (hasDayWea) {
                this.dayWea
            } else if (hasNightWea) {
                this.nightWea
            } else {
                null
            }
        }
    }

    class HourlyWeather(
        var time: String?,
        var timeText: String?,
        var weather: String?,
        var weaImg: String?,
        var temp: String?
    )

    /**
     * Like HourlyWeather, readings such as temp and humidity are kept as strings.
     */
    class CurrentWeather(
        var temp: String?,
        var atm: String?,
        var humidity: String?,
        var nowtime: String?,
        var windDirection: String?,
        var windLevel: String?,
        var weather: String?,
        var weatherIcon: String?,
        var aqi: String?,
        var aqiInfo: String?
    )
}

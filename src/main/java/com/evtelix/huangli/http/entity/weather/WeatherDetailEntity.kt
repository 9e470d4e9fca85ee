/*
 * Holds a city's weather detail: hourly, current and daily conditions, life-style indices and an
 * optional list of life-style card items. Hourly and daily entries parse their time strings
 * through DateUtils2.parseCalendar. From the parsed time and the raw fields they derive display
 * values: the icon, a current-hour flag, a temperature range and a combined condition text. When
 * parsing yields null, the icon is an empty string and isNow is false.
 */
package com.evtelix.huangli.http.entity.weather

import android.text.TextUtils
import com.evtelix.http.bean.VerData
import com.evtelix.huangli.http.entity.card.CardCommon
import com.evtelix.huangli.weather.WeatherFormatter
import java.util.Calendar
import app.ui.DateUtils2

/**
 * 天气详情相关的实体类
 */
class WeatherDetailEntity(
        var weatherInfo: WeatherInfo? = null,
        var adLifeStyle: VerData<List<CardCommon.CardItem>>? = null
) {
    class WeatherInfo(
            var cityName: String?,
            var cityId: String?,

            // 逐时天气状况
            var hourlyWeathers: List<HourlyWeather>?,
            // 当前天气状况
            var now: CurrentWeather?,
            // 逐日天气状况
            var weather: List<DailyWeather>?,

            var lifestyle: List<LifeStyle>?,
            var showHourlyCondition: Int
    )

    class HourlyWeather(
            var time: String?,
            var timeText: String?,// UI显示文案
            var weather: String?,
            var weaImg: String?,// 天气图标
            var temp: String?
    ) {
        fun getIconId(): String? {
            val calendar: Calendar? = DateUtils2.parseCalendar(time)
            calendar?.let {
                val hour = it.get(Calendar.HOUR_OF_DAY)
                // Hours 6 through 17 inclusive keep the icon as given; other hours go through
                // WeatherFormatter.DayIconConverter. For example, hour 18 converts while hour 17
                // does not.
                return if (6 <= hour && 17 >= hour) {
                    weaImg
                } else WeatherFormatter.DayIconConverter.convert(weaImg)
            }
            return ""
        }

        /**
         * 是否是当前这小时数据
         */
        fun isNow(): Boolean {
            val nowCalendar = Calendar.getInstance()
            val calendar: Calendar? = DateUtils2.parseCalendar(time)
            calendar?.let {

                // The check uses day of year and hour but not year. A time at 14:00 on day 100 of
                // any year matches when now is 14:00 on day 100.
                val month = nowCalendar.get(Calendar.DAY_OF_YEAR)
                val month2 = it.get(Calendar.DAY_OF_YEAR)

                val hour = nowCalendar.get(Calendar.HOUR_OF_DAY)
                val hour2 = it.get(Calendar.HOUR_OF_DAY)
                return month == month2 && hour == hour2
            }
            return false
        }

    }

    class CurrentWeather(
            var temp: String?,
            var atm: String?, // 气压
            var humidity: String?,
            var nowtime: String?// 实况更新时间
    )

    class DailyWeather(
            var time: String?,
            var dayWea: String?,
            var nightWea: String?,
            var dayTemp: String?,
            var nightTemp: String?,
            var dayWindLevel: String?,
            var nightWindLevel: String?,
            var dayImg: String?,
            var nightImg: String?,
            var dayWind: String?,
            var nightWind: String?,
            var aqi: String?
    ) {
        fun getTempRange(): String? {
            // Null unless both temperatures are non-empty; night 12 and day 20 give 12~20°.
            return if (TextUtils.isEmpty(dayTemp) || TextUtils.isEmpty(nightTemp)) {
                null
            } else "$nightTemp~$dayTemp°"

        }

        fun getWeatherCalendar(): Calendar? {
            return DateUtils2.parseCalendar(time)
        }


        fun getWeatherCondition(): String? {
            val isDayBlank = this.dayWea.isNullOrBlank()
            val isNightBlank = this.nightWea.isNullOrBlank()
            // If day and night differ and both are present, they join as day转night. If they are
            // equal, or only day is present, day is returned. Only night present returns night,
            // and neither present returns null.
            if (!isDayBlank && !isNightBlank) {
                if (this.dayWea != this.nightWea) {// 晴转阴
                    return "${this.dayWea}转${this.nightWea}"
                }
            }

            if (isDayBlank && !isNightBlank) {
                return this.nightWea
            }
            if (isDayBlank && isNightBlank) {
                return null
            }
            return this.dayWea
        }
    }

    class LifeStyle(var time: String?,
                    var data: List<LifeIndex>?)

    class LifeIndex(var name: String?,
                    var icon: String?,
                    var desc: String?)
}

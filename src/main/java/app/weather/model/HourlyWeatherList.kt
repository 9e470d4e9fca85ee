/*
 * Pairs a mutable list of hourly weather entries with a startIndex; the sole constructor sets
 * both, and both stay mutable.
 */
package app.weather.model

import com.ralrazo.http.entity.weather.WeatherDetailEntity

/**
 * 逐小时天气列表
 */
class HourlyWeatherList {

    constructor(
        hourlyWeathers: MutableList<WeatherDetailEntity.HourlyWeather>,
        startIndex:Int
    ) : super(){
        this.hourlyWeathers = hourlyWeathers
        this.startIndex = startIndex
    }

    var hourlyWeathers: MutableList<WeatherDetailEntity.HourlyWeather>
    var startIndex: Int

}

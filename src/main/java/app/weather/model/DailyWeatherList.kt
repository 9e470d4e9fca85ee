/*
 * Wraps a mutable list of daily weather entries, required at construction and replaceable later.
 */
package app.weather.model

import com.ralrazo.http.entity.weather.WeatherDetailEntity

/**
 * 逐日天气列表
 */
class DailyWeatherList {

    constructor(
        dailyWeathers: MutableList<WeatherDetailEntity.DailyWeather>
    ) : super(){
        this.dailyWeathers = dailyWeathers
    }

    var dailyWeathers: MutableList<WeatherDetailEntity.DailyWeather>

}

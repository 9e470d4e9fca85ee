/*
 * Sends today's or tomorrow's weather for the user's saved city, unless the user has already acted
 * on type 2 today. Stale weather is first reloaded from the network.
 */
package localpush

import android.util.Pair
import appbase.AppContextHolder
import city.model.CityInfo
import com.ralrazo.http.entity.LocalPushConfig
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import java.util.Calendar
import weather.presenter.WeatherDetailListener
import app.city.UserCityStore
import app.prefs.LocalPushPrefs
import app.prefs.WeatherPrefs
import calendar.weather.WeatherPresenter
import app.fortune.WeatherHelper
import app.navigation.CalendarUtils

class WeatherPush : LocalPushStrategy() {

    private val pushId = 20201202

    override fun getPushId(): Int = pushId

    override fun trySend(pushMsg: LocalPushConfig.LocalPushMsg, isLate: Boolean): Boolean {
        if (LocalPushPrefs.isUserActionSameDay(2)) {
            return false
        }
        // Without a saved city there is no weather to report.
        val city = UserCityStore.getUserCity(AppContextHolder.getContext()) ?: return false
        
        // With stale data the notification is sent from onDataLoaded, and true is returned at once.
        // The scheduler records the push even if loading fails, and onLoaded sends nothing.
        if (WeatherPrefs.shouldRefreshWeather(city)) {
            // 先刷新天气数据，成功后再发送通知
            val presenter = WeatherPresenter(object : WeatherDetailListener {
                override fun onLoaded() {
                }

                override fun onDataLoaded(pair: Pair<WeatherDetailEntity, List<Any>>) {
                    sendWeatherPush(isLate, city)
                }
            })
            presenter.loadWeatherFromNetwork(city, false)
            return true
        }
        
        return sendWeatherPush(isLate, city)
    }

    fun sendWeatherPush(isLate: Boolean, city: CityInfo): Boolean {
        // For a late push the calendar moves one day ahead, so the day index and the title both
        // refer to tomorrow.
        val calendar = Calendar.getInstance()
        val title: String
        if (isLate) {
            calendar.add(Calendar.DATE, 1)
            title = "明日天气："
        } else {
            title = "今日天气："
        }

        // The day index selects one entry from the city's daily forecast; if there is none, or its
        // condition is blank, false lets the scheduler try the next message.
        val todayPair = WeatherHelper.findDailyWeather(city, CalendarUtils.toDayIndex(calendar))
        if (todayPair != null) {
            val weatherCondition = todayPair.weatherCondition
            if (weatherCondition == null || weatherCondition.isBlank()) {
                return false
            }
            // The title is the condition followed by the temperature range, with no separator
            // between them.
            sendNotification("com.evtelix.calendar://weather/android", "weather", title + weatherCondition + todayPair.tempRange, "预知晴雨，放心出行，查看详情>>")
            return true
        }
        return false
    }
}

/*
 * View contract that receives a weather detail entity paired with a list, plus a separate signal
 * that loading is done.
 */
package weather.presenter

import android.util.Pair
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import mvp.CalendarTabView

interface WeatherDetailListener : CalendarTabView<Pair<WeatherDetailEntity, List<Any>>> {
    fun onLoaded()
}

/*
 * Loads a city's weather details either from the network or only from a versioned JSON cache, then
 * turns them into an ordered list of display items for the attached view. Both paths build the
 * entity on an io thread and deliver it on the main thread. There they store the weather info
 * through WeatherHelper, hand the items to the view and send a refresh broadcast. On failure they
 * call onLoaded, with an optional toast.
 */
package calendar.weather

import ad.feed.AdFeedParams
import android.annotation.SuppressLint
import android.content.Intent
import android.util.Pair
import app.api.ApiProvider
import app.cache.VersionedJsonCache
import app.fortune.WeatherHelper
import app.navigation.CalendarUtils
import app.prefs.WeatherPrefs
import app.util.sizeOrZero
import app.util2.NetworkUtil
import app.util2.ToastUtils
import app.weather.model.CardItemList
import app.weather.model.DailyWeatherList
import app.weather.model.HeaderCard
import app.weather.model.HourlyWeatherList
import appbase.AppContextHolder
import city.model.CityInfo
import com.base.http.BaseHttp
import com.base.http.Call
import com.base.http.Callback
import com.base.http.bean.Response
import com.ralrazo.http.entity.card.CardCommon
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import com.evtelix.calendar.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import weather.presenter.WeatherDetailListener

class WeatherPresenter(private var view: WeatherDetailListener?) {

    /**
     * Each early return still calls onLoaded so the view can end its loading state. The network
     * check comes before the cache choice, so no cached data is shown while offline.
     */
    fun loadWeather(city: CityInfo?, refresh: Boolean, showToast: Boolean) {
        if (city == null) {
            view?.onLoaded()
            return
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            if (showToast) ToastUtils.showNoNetworkToast()
            view?.onLoaded()
            return
        }

        // The cache is read only when the caller did not force a refresh and WeatherPrefs reports
        // the last request still fresh. Otherwise the network is used.
        if (!refresh && !WeatherPrefs.shouldRefreshWeather(city)) {
            loadWeatherCacheFirst(city, showToast)
        } else {
            loadWeatherFromNetwork(city, showToast)
        }
    }

    @SuppressLint("CheckResult")
    fun loadWeatherFromNetwork(city: CityInfo, showToast: Boolean) {
        Observable.create<WeatherDetailEntity> { emitter ->
            requestWeather(city, emitter)
        }
            .subscribeOn(Schedulers.io())
            .doOnNext { entity ->
                saveToCache(city, entity)
                // Runs after saving, so only fields the response left null are filled from earlier
                // cached values.
                fillFromCache(entity, city)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ entity ->
                WeatherHelper.cacheWeatherInfo(entity.weatherInfo)
                view?.onDataLoaded(createItemPair(entity))
                AppContextHolder.context.sendBroadcast(Intent("com.evtelix.calendar.action.refresh_weather"))
            }, {
                if (showToast) {
                    ToastUtils.showToast(R.string.fetch_weather_fail)
                }
                view?.onLoaded()
            })
    }

    @SuppressLint("CheckResult")
    fun loadWeatherCacheFirst(city: CityInfo, showToast: Boolean) {
        Observable.create<WeatherDetailEntity> { emitter ->
            emitCachedWeather(city, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ entity ->
                WeatherHelper.cacheWeatherInfo(entity.weatherInfo)
                view?.onDataLoaded(createItemPair(entity))
                AppContextHolder.context.sendBroadcast(Intent("com.evtelix.calendar.action.refresh_weather"))
            }, {
                if (showToast) {
                    ToastUtils.showToast(R.string.fetch_weather_fail)
                }
                view?.onLoaded()
            })
    }

    /**
     * Starts from an empty entity, so weather info and ad lifestyle cards come only from the cache
     * and may both stay null.
     */
    private fun emitCachedWeather(city: CityInfo, emitter: ObservableEmitter<WeatherDetailEntity>) {
        val entity = WeatherDetailEntity()
        fillFromCache(entity, city)
        emitter.onNext(entity)
        emitter.onComplete()
    }

    private fun requestWeather(city: CityInfo, emitter: ObservableEmitter<WeatherDetailEntity>) {
        val call = ApiProvider.getApi().fetchWeather(
            city.cityId,
            "${VersionedJsonCache.getVer("cache_key_weather_ad_lifestyle")}"
        )
        call.enqueue(object : Callback<Response<WeatherDetailEntity>> {
            override fun onResponse(
                call: Call<Response<WeatherDetailEntity>>?,
                response: Response<WeatherDetailEntity>?
            ) {
                // Success needs a non-null, OK response carrying data. The return leaves
                // onResponse so no error follows the emitted item.
                if (response != null && BaseHttp.responseOK(response)) {
                    response.data?.let { data ->
                        emitter.onNext(data)
                        emitter.onComplete()
                        return
                    }
                }
                // Missing data, a failed status and a transport failure all end as a plain
                // Throwable, so the subscriber cannot tell them apart.
                emitter.onError(Throwable())
            }

            override fun onFailure(call: Call<Response<WeatherDetailEntity>>?, t: Throwable?) {
                emitter.onError(Throwable())
            }
        })
    }

    private fun fillFromCache(entity: WeatherDetailEntity, city: CityInfo) {
        // Each field is read from the cache only when it is null, so a field already filled is
        // never overwritten.
        entity.weatherInfo = entity.weatherInfo ?: VersionedJsonCache.getBean(
            city.weatherKey,
            WeatherDetailEntity.WeatherInfo::class.java
        )
        entity.adLifeStyle = entity.adLifeStyle ?: VersionedJsonCache.getVerDataList(
            "cache_key_weather_ad_lifestyle",
            CardCommon.CardItem::class.java
        )
    }

    /**
     * For example, with hourly data, daily data and lifestyle cards, the list is Hourly, Header,
     * Ad, Header, Daily, Header, Ad, Header, Cards, Header. Without hourly data the hourly block
     * and the second ad drop out, leaving six items.
     */
    private fun createItemPair(entity: WeatherDetailEntity): Pair<WeatherDetailEntity, List<Any>> {
        val items = mutableListOf<Any>()
        val weatherInfo = entity.weatherInfo
        if (weatherInfo != null) {
            val showHourly = weatherInfo.hourlyWeathers.sizeOrZero() > 0
            if (showHourly) {
                items.add(HourlyWeatherList(weatherInfo.hourlyWeathers.orEmpty().toMutableList(), weatherInfo.showHourlyCondition))
                items.add(HeaderCard())
            }
            // This ad entry is added whenever weather info exists, even with no hourly or daily
            // data.
            items.add(AdFeedParams(1307, "YOUR_AD_SLOT_ID_1", "YOUR_AD_POS_ID_1", 2))
            items.add(HeaderCard())

            val weather = weatherInfo.weather
            weather?.toMutableList()?.let {
                if (it.isNotEmpty()) {
                    items.add(DailyWeatherList(it))
                    items.add(HeaderCard())
                    // The second ad appears only when both the hourly and daily lists are
                    // non-empty.
                    if (showHourly) {
                        items.add(AdFeedParams(1306, "YOUR_AD_SLOT_ID_2", "YOUR_AD_POS_ID_2", 1))
                        items.add(HeaderCard())
                    }
                }
            }
        }

        val lifeCards = buildLifestyleCards(entity)
        if (lifeCards != null) {
            items.add(lifeCards)
            items.add(HeaderCard())
        }
        return Pair(entity, items)
    }

    private fun buildLifestyleCards(entity: WeatherDetailEntity?): CardItemList? {
        val cardItems = mutableListOf<CardCommon.CardItem>()
        if (entity != null) {
            // Only the life indices dated today are shown.
            val currentDay = entity.weatherInfo?.lifestyle?.firstOrNull {
                // Both sides go through toDateKey, so entries match by calendar day rather than
                // exact time, and only the first match is used.
                it != null && CalendarUtils.toDateKey(Calendar.getInstance()) == CalendarUtils.toDateKey(CalendarUtils.parseCalendar(it.time))
            }

            for (index in currentDay?.data.orEmpty()) {
                if (index != null) {
                    cardItems.add(CardCommon.CardItem().apply {
                        title = index.desc
                        imgUrl = index.icon
                        desc = index.suggest
                    })
                }
            }

            // Ad lifestyle cards are appended after today's index cards.
            entity.adLifeStyle?.data?.toList()?.let {
                cardItems.addAll(it)
            }
        }

        // Returns null instead of an empty list, so no lifestyle block or its header is added.
        return if (cardItems.sizeOrZero() > 0) CardItemList().apply {
            this.cardItems = cardItems
        } else {
            null
        }
    }

    private fun saveToCache(city: CityInfo, entity: WeatherDetailEntity) {
        entity.weatherInfo?.let { weatherInfo ->
            VersionedJsonCache.putJson(city.weatherKey, weatherInfo)
        }
        // Written even when adLifeStyle is null, unlike the weather info above.
        VersionedJsonCache.putJson("cache_key_weather_ad_lifestyle", entity.adLifeStyle)
        WeatherPrefs.saveLastRequestTime(entity)
    }

    /**
     * Callbacks still run after this, but they reach no view, since every view call is null-safe.
     */
    fun detachView() {
        view = null
    }

    companion object
}

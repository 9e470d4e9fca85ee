/*
 * Fetches the statutory holiday list and keeps it in VersionedJsonCache under one key; cachedData
 * reads whatever that key holds now, without the network. Call load first, then read cachedData in
 * onSuccess to see new data.
 */
package data.lunar

import app.api.ApiProvider
import app.api.ApiService
import app.cache.VersionedJsonCache
import com.base.http.BaseHttp
import com.base.http.Call
import com.base.http.Callback
import com.base.http.bean.Response
import com.ralrazo.http.entity.holiday.StatutoryHolidayEntity
import model.HolidayData

/**
 * The statutory holidays of Holiday/Index, kept by version in VersionedJsonCache: the server
 * sends them only when its version is newer than the stored one.
 */
object HolidayRepository {
    private const val KEY_HOLIDAY = "cache_key_statutory_holiday"

    interface LoadCallback {
        fun onSuccess()

        fun onFail()
    }

    /**
     * Reads only the local cache, so before any successful load it returns whatever
     * HolidayData.from makes of an empty key.
     */
    @JvmStatic
    fun cachedData(): HolidayData? =
        HolidayData.from(VersionedJsonCache.getList(KEY_HOLIDAY, StatutoryHolidayEntity.YearHoliday::class.java))

    @JvmStatic
    fun load(callback: LoadCallback?) {
        val ver = VersionedJsonCache.getVer(KEY_HOLIDAY)
        ApiProvider.getApi().fetchStatutoryHoliday(ver.toString(), ApiService.getBaseUrl())
            .enqueue(object : Callback<Response<StatutoryHolidayEntity>> {
                override fun onResponse(call: Call<Response<StatutoryHolidayEntity>>?, response: Response<StatutoryHolidayEntity>?) {
                    // A failed response leaves the cache untouched and reports onFail.
                    if (!BaseHttp.responseOK(response)) {
                        callback?.onFail()
                        return
                    }
                    // No payload means the stored version is current.
                    val holiday = response?.data?.holiday
                    // Stores only a payload with a strictly higher version; an equal or lower one
                    // is ignored, so the stored list is never rolled back.
                    if (holiday?.data != null && holiday.ver > ver) {
                        VersionedJsonCache.putJson(KEY_HOLIDAY, holiday)
                    }
                    // Called whether or not anything was stored.
                    callback?.onSuccess()
                }

                override fun onFailure(call: Call<Response<StatutoryHolidayEntity>>?, t: Throwable?) {
                    callback?.onFail()
                }
            })
    }
}

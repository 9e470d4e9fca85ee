package core.lib.ad.manager

import ad.card.AdCardView
import ad.init.AppIdentity
import app.cache.VersionedJsonCache
import app.ui.ValidityChecks
import com.sdk.adsdk.entity.AdInteractive
import com.sdk.adsdk.entity.AdPrivate
import com.sdk.adsdk.http.AdSdkHttp
import com.sdk.adsdk.http.Call
import com.sdk.adsdk.http.Callback
import com.sdk.adsdk.http.api.AdSdkApi
import com.sdk.adsdk.http.bean.Response
import core.lib.ad.api.request.AdRequest

/**
 * Loads a position's own ads (AdverInteractive of the ad server, kept by version per position) and
 * shows the first one that is valid now in the request's container as an AdCardView. Failures:
 * 1501 request failed, 1502 no data, 1503 position switched off, 1504 no valid ad, 1505 (from
 * AdCardView) image failed.
 */
object AdManager {

    @JvmStatic
    fun load(request: AdRequest) {
        val key = "cache_key_ad_interactive_${request.adId}"
        val ver = if (request.noCache) 0 else VersionedJsonCache.getVer(key)
        val params = mapOf("verAdInteractive" to ver.toString())
        AdSdkApi.get().fetchAdInteractive(AppIdentity.channelId, request.adId, params)
            .enqueue(object : Callback<Response<AdInteractive>> {
                override fun onResponse(call: Call<Response<AdInteractive>>, response: Response<AdInteractive>?) {
                    val data = response?.takeIf { AdSdkHttp.responseOK(it) }?.data
                    if (data == null) {
                        request.listener?.onAdFail(1502)
                        return
                    }
                    if (data.adSwitch != 1) {
                        request.listener?.onAdFail(1503)
                        return
                    }
                    // The server sends the list only when its version is newer than the kept one.
                    if (data.adInteractive != null) VersionedJsonCache.putJson(key, data.adInteractive)
                    show(request, VersionedJsonCache.getList(key, AdPrivate::class.java))
                }

                override fun onFailure(call: Call<Response<AdInteractive>>, error: Throwable) {
                    request.listener?.onAdFail(1501)
                }
            })
    }

    private fun show(request: AdRequest, ads: List<AdPrivate?>?) {
        val ad = ads?.firstOrNull {
            it != null && !it.imgUrl.isNullOrBlank() && ValidityChecks.isValidSlot(it.urlType, it.url) &&
                ValidityChecks.isWithinTimeRange(it.startTime, it.endTime)
        }
        val container = request.container
        if (ad == null || container == null) {
            request.listener?.onAdFail(1504)
            return
        }
        val card = AdCardView(container.context)
        container.removeAllViews()
        container.addView(card)
        card.bind(request.adId, ad, false, object : ad.listener.AdListener {
            override fun onAdFailed(i: Int) { request.listener?.onAdFail(i) }
            override fun onAdExposed() {}
            override fun onAdLoaded() {}
            override fun onAdProgress(current: Int) {}
            override fun onAdClick() { request.listener?.onAdClick() }
            override fun onAdClose() { request.listener?.onAdClose() }
            override fun onAdPresent() { request.listener?.onAdPresent() }
        })
    }
}

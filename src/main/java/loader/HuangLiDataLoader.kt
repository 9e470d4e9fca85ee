package loader

import ad.feed.AdFeedParams
import android.util.Pair
import app.api.ApiProvider
import app.prefs.HuangLiPrefs
import app.thread.ThreadUtils
import calendar.tab.HuangLiTabCallback
import com.base.http.BaseHttp
import com.base.http.Call
import com.base.http.Callback
import com.base.http.bean.Response
import com.ralrazo.http.entity.tab.HuangLiTabEntity
import shichen.ShiChenEntity

/**
 * Loads the almanac tab's server data (HuangLiTab) and hands the view the entity with the rows of
 * its list: the two-hour periods card, a feed ad, then the server's tool and image-text cards. A
 * failed request still lists the periods card and the ad, with a null entity.
 */
class HuangLiDataLoader(private var view: HuangLiTabCallback?) {

    fun load() {
        // Version 0 asks the server for the whole of each card.
        val params = mapOf("verCardTool" to "0", "verCardImgTextList" to "0", "verAdPraySideList" to "0")
        ApiProvider.getApi().fetchHuangLiTabData(params).enqueue(object : Callback<Response<HuangLiTabEntity>> {
            override fun onResponse(call: Call<Response<HuangLiTabEntity>>?, response: Response<HuangLiTabEntity>?) {
                val entity = if (response != null && BaseHttp.responseOK(response)) response.data else null
                HuangLiPrefs.saveConfig(entity)
                deliver(entity)
            }

            override fun onFailure(call: Call<Response<HuangLiTabEntity>>?, e: Throwable?) {
                deliver(null)
            }
        })
    }

    private fun deliver(entity: HuangLiTabEntity?) {
        val items = ArrayList<Any>()
        items.add(ShiChenEntity())
        items.add(AdFeedParams(1305, "YOUR_AD_SLOT_ID_5", "YOUR_AD_SLOT_ID_6", 2))
        entity?.cardTool?.data?.let { items.add(it) }
        entity?.cardImgTextList?.data?.let { items.add(it) }
        ThreadUtils.postToMain { view?.onDataLoaded(Pair(entity, items)) }
    }

    /** Results that arrive after this are dropped. */
    fun destroy() {
        view = null
    }
}

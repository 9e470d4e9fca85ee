/*
 * Loads one ad into this container without a cache, guarding against overlapping requests with the
 * loading and presented flags. A successful present keeps it shown. Any failure hides it and, only
 * for code 1503, also marks it presented, which stops every later reload. setAdVisibility retries
 * with the remembered id each time the view is made visible and no ad has been presented.
 */
package com.evtelix.huangli.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import core.lib.ad.api.listener.AdListener
import core.lib.ad.api.request.AdRequest
import core.lib.ad.manager.AdManager

class AdTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private var loading: Boolean = false

    private var presented: Boolean = false

    /**
     * Remembered from the last loadAd call; it stays 0 until one is made, and setAdVisibility will
     * not reload while it is 0.
     */
    private var adId: Int = 0

    fun loadAd(id: Int) {
        if (loading || presented) {
            return
        }
        loading = true
        visibility = View.VISIBLE
        adId = id
        val request = AdRequest.Builder()
        request.setAdId(id)
        request.setContainer(this)
        request.setNoCache() //取消缓存
        request.setListener(object : AdListener {
            override fun onAdFail(code: Int) {
                loading = false
                // Only failure code 1503 sets presented; every other code leaves it false, so a
                // later setAdVisibility(VISIBLE) tries again.
                presented = code == 1503
                visibility = View.GONE
            }

            override fun onAdClick() {
            }

            override fun onAdClose() {
            }

            override fun onAdPresent() {
                loading = false
                presented = true
                visibility = View.VISIBLE
            }
        })
        AdManager.load(request.build())
    }

    fun setAdVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Reloading depends on super.setVisibility having been applied first, because loadAd
        // itself switches the view to VISIBLE.
        if (!presented && visibility == View.VISIBLE && adId > 0) {
            loadAd(adId)
        }
    }
}

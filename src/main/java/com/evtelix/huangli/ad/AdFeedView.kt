/*
 * Shows a feed ad in a full-width white FrameLayout. loadAd hides the view and sends an AdRequest,
 * built from an AdFeedConfig with this view as its container, to a new AdBannerPresenter. The
 * request's listener shows the view once the ad is ready and hides it on error or close. It
 * reports each visibility change to the VisibilityListener and each outcome to the FeedAdCallback.
 */
package com.evtelix.huangli.ad

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ad.listener.AdEventListener
import app.ad.AdBannerPresenter
import app.adrequest.AdRequest
import c.b.g.t.VisibilityListener

class AdFeedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Cleared only when a request fails, so once an ad has loaded, later loadAd calls on this view return
     * at once.
     */
    @JvmField
    var requested = false

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundColor(Color.WHITE)
    }

    fun loadAd(config: AdFeedConfig?, visibility: VisibilityListener?, callback: FeedAdCallback?) {
        if (requested) {
            return
        }
        // Every call past the guard starts hidden and reports false to the listener, so a null
        // config or a failed request leaves the view GONE.
        hide(visibility)
        if (config == null) {
            callback?.onFailed()
            return
        }
        // Set before the request is built, so a second call made while this one is pending returns
        // at the guard.
        requested = true
        try {
            AdBannerPresenter().loadAd(AdRequest.Builder().apply {
                setCount(config.slotId)
                setPrimaryCodeId(config.code)
                setSecondaryCodeId(config.title)
                setActivity(context as? Activity)
                setWidthDp(config.ratio)
                setContainer(this@AdFeedView)
                setListener(object : AdEventListener {
                    override fun onAdClick() {

                    }

                    override fun onAdReady() {
                        // The loadAd parameter named visibility shadows the View property here, so
                        // the view is reached through the qualified this.
                        this@AdFeedView.visibility = View.VISIBLE
                        visibility?.onVisibilityChanged(true)
                        callback?.onLoaded()
                    }

                    override fun onAdVisible() {

                    }

                    override fun onAdError(errorCode: Int) {
                        requested = false
                        hide(visibility)
                        callback?.onFailed()
                    }

                    // Closing does not clear requested, so later loadAd calls return at the guard
                    // and the view stays hidden.
                    override fun onAdClose() {
                        hide(visibility)
                        callback?.onClosed()
                    }
                })
            }.build())
        } catch (e: Exception) {
            requested = false
            hide(visibility)
            callback?.onFailed()
        }
    }

    private fun hide(visibilityListener: VisibilityListener?) {
        visibility = View.GONE
        visibilityListener?.onVisibilityChanged(false)
        // Drops any ad views left in the container, so the next load starts empty.
        removeAllViews()
    }

    class AdFeedConfig @JvmOverloads constructor(
        val slotId: Int,
        val code: String?,
        val title: String?,
        val extraInfo: String? = null,
        val ratio: Float = 0f
    )

    interface FeedAdCallback {
        fun onLoaded()
        fun onFailed()
        fun onClosed()
    }

    /** What a list row hears of its feed ad. */
    interface AdFeedListener {
        fun onAdShown()
        fun onAdClosed()
        fun onAdClicked()
    }
}

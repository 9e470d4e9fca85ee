/*
 * Runs one feed banner ad from request to close. loadAd checks the AdRequest, registers for
 * activity lifecycle callbacks and starts an InterstitialLoader, which reports back through the
 * AdEventCallback methods. Each callback sends an Analytics event and an AdEventReporter record
 * that carries a business code. For type-1 requests, onAdShown puts the view into the request's
 * container and adds layout and scroll listeners that run checkExposure. The show30Reported,
 * exposed and clicked flags limit their reports to once per ad, and resetState clears them.
 */
package app.ad

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import ad.event.AdEventCallback
import ad.listener.AdEventListener
import ads.InterstitialLoader
import ad.report.AdEventReporter
import ad.report.ErrorMessages
import analytics.Analytics
import app.adrequest.AdRequest
import app.ad.strategy.AdHelper
import app.lifecycle.ActivityLifecycleHelper
import app.util.ActivityUtils

open class AdBannerPresenter : AdEventCallback, ActivityLifecycleHelper.LifecycleCallback {
    private var adData: AdRequest? = null
    private var adListener: AdEventListener? = null
    /**
     * Set the first time at least 30% of the container's measured height is on screen, and cleared
     * by resetState.
     */
    private var show30Reported = false
    private var clicked = false
    private var exposed = false
    /**
     * checkExposure clears this after any failed visibility test, so the next passing test is the
     * one that can trigger a reload.
     */
    private var visibilityChecked = false
    /**
     * Kept current by the attach-state listener added in onAdShown; while it is true,
     * checkExposure always fails.
     */
    private var detached = false

    /**
     * These are kept as fields so they can be taken off the container's ViewTreeObserver later;
     * each one removes itself once checkExposure returns true.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    private var adLoader: InterstitialLoader? = null
    private var defaultTag = "信息流"
    /**
     * loadAd sets this; onAdFailed and onAdLoaded clear it.
     */
    private var loading = false
    /**
     * loadAd builds this from the request count, and trackEvent passes it as the first argument to
     * AdEventReporter.
     */
    private var adKey: String? = null

    /**
     * The event name is the loader's source name, or getDefaultTag() when no loader is set, then
     * AdHelper.suffixForSource(sourceType), then suffix. With source name "S" and suffix "_click",
     * the name is "S", then the source suffix, then "_click".
     */
    fun reportEvent(sourceType: Int, suffix: String) {
        val name: String =
            adLoader?.getSourceName() ?: getDefaultTag()
        Analytics.onEvent(
            name + AdHelper.suffixForSource(
                sourceType
            ) + suffix
        )
    }

    /**
     * The position is the request count and the rule id comes from the loader; each is 0 when the
     * field is null. Business codes sent from this class: 1 load start, 4 request, 5 loaded, 6
     * presented, 7 exposed, 8 clicked, 9 no fill, 10 at least 30% visible.
     */
    fun trackEvent(sourceType: Int, adId: String?, businCode: Int, ecpmExtra: String?) {
        // Source type 9 is never sent to AdEventReporter.
        if (sourceType == 9) return
        val position: Int = if (adData == null) 0 else adData!!.count
        AdEventReporter.recordEvent(
            adKey,
            position,
            if (adLoader == null) 0 else adLoader!!.getRuleId(),
            sourceType,
            adId,
            businCode,
            ecpmExtra
        )
    }

    fun setAdListener(adListener: AdEventListener?) {
        this.adListener = adListener
    }

    fun setAdData(adData: AdRequest?) {
        this.adData = adData
    }

    fun setAdLoader(adLoader: InterstitialLoader?) {
        this.adLoader = adLoader
    }

    fun setAdKey(adKey: String?) {
        this.adKey = adKey
    }

    override fun onAdFailed(errorCode: Int) {
        // Clearing loading lets checkExposure run again after a failed load.
        loading = false
        adListener?.onAdError(errorCode)
    }

    override fun onAdRequested(sourceType: Int, adId: String?) {
        // 请求事件
        reportEvent(sourceType, "_request")
        trackEvent(sourceType, adId, 4, null)
    }

    override fun onAdLoaded(sourceType: Int, adId: String?, code: Int, ecpmExtra: String?) {
        // 成功回调事件
        reportEvent(sourceType, if (code >= 0) "_success_$code" else "_success")
        trackEvent(sourceType, adId, 5, ecpmExtra)
        loading = false
    }

    override fun onFillChecked(noFill: Boolean) {
        // Nothing is reported when the pool has data.
        if (noFill) {
            reportEvent(-1, "_fail_nodata") // 广告池无数据事件
            trackEvent(-1, null, 9, null)
        }
    }

    override fun onAdShown(
        sourceType: Int,
        adId: String?,
        view: View,
        ecpmExtra: String?
    ) {
        // Only type-1 requests are placed into a container; other types go straight to onAdReady.
        // A missing container reports error 1001 and returns without calling onAdReady.
        if (adData?.type == 1) {
            val container: ViewGroup? = adData?.container
            if (container == null) {
                reportEvent(sourceType, "_fail" + ErrorMessages.messages.get(1001))
                adListener?.onAdError(1001)
                return
            }
            // A View can have only one parent, so addView would throw if the view were still
            // attached to another one.
            if (view.parent != null) (view.parent as ViewGroup).removeView(view)
            container.removeAllViews()
            container.addView(view)
            container.visibility = View.VISIBLE
            // Any listener from an earlier onAdShown call is removed before it is replaced, so old
            // closures don't keep running checks against this container.
            if (layoutListener != null) container.viewTreeObserver.removeOnGlobalLayoutListener(
                layoutListener
            )
            layoutListener =
                ViewTreeObserver.OnGlobalLayoutListener { checkLayoutVisibility(container, sourceType, adId, ecpmExtra) }
            container.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            if (scrollListener != null) container.viewTreeObserver.removeOnScrollChangedListener(
                scrollListener
            )
            scrollListener =
                ViewTreeObserver.OnScrollChangedListener {
                    checkScrollVisibility(
                        container,
                        sourceType,
                        adId,
                        ecpmExtra
                    )
                }
            container.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            // This keeps detached in line with the ad view's window attachment, which
            // checkExposure checks.
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    detached = false
                }

                override fun onViewDetachedFromWindow(v: View) {
                    detached = true
                }
            })
            reportEvent(sourceType, "_present") // 展示事件
            trackEvent(sourceType, adId, 6, ecpmExtra)
        }
        adListener?.onAdReady()
    }

    override fun onAdExposed(sourceType: Int, adId: String?, ecpmExtra: String?) {
        // 曝光事件
        if (!exposed) {
            exposed = true
            reportEvent(sourceType, "_exposure")
            trackEvent(sourceType, adId, 7, ecpmExtra)
        }
        adListener?.onAdVisible()
    }

    override fun onAdClosed(sourceType: Int, adId: String?, ecpmExtra: String?) {
        // 关闭广告事件
        reportEvent(sourceType, "_close")
        // The observers are detached before resetState destroys the ad, so no exposure check can
        // reload it after it is closed.
        removeVisibilityListeners()
        resetState()
        if (adData?.type == 1) {
            val container: ViewGroup = adData?.container ?: return
            container.removeAllViews()
            container.visibility = View.GONE
        }
        adListener?.onAdClose()
    }

    override fun onAdClicked(sourceType: Int, adId: String?, ecpmExtra: String?) {
        // 点击事件
        reportEvent(sourceType, "_click")
        // Analytics counts every click, but AdEventReporter gets only the first click per ad.
        if (!clicked) {
            clicked = true
            trackEvent(sourceType, adId, 8, ecpmExtra)
        }
        adListener?.onAdClick()
    }

    /**
     * This runs through the lifecycle registration made in loadAd.
     */
    override fun onDestroy() {
        removeVisibilityListeners()
        resetState()
    }

    private fun removeVisibilityListeners() {
        // With no request or container this returns early, and the listener fields keep their
        // values.
        val container: ViewGroup = adData?.container ?: return
        if (layoutListener != null) container.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        if (scrollListener != null) container.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        layoutListener = null
        scrollListener = null
    }

    override fun onPause() {
        // Pause and resume are forwarded to the loader, when one is set.
        adLoader?.pauseAd()
    }

    override fun onResume() {
        adLoader?.resumeAd()
    }

    private fun checkScrollVisibility(
        container: ViewGroup,
        sourceType: Int,
        adId: String?,
        ecpmExtra: String?
    ) {
        // checkExposure returns true only when it has started a reload, so this listener stays
        // attached until then.
        if (checkExposure(
                container,
                sourceType,
                adId,
                ecpmExtra
            )
        ) {
            container.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            scrollListener = null
        }
    }

    private fun checkLayoutVisibility(
        container: ViewGroup,
        sourceType: Int,
        adId: String?,
        ecpmExtra: String?
    ) {
        // Same as the scroll path: this listener is removed only after checkExposure has started a
        // reload.
        if (checkExposure(
                container,
                sourceType,
                adId,
                ecpmExtra
            )
        ) {
            container.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            layoutListener = null
        }
    }

    fun checkExposure(target: View, sourceType: Int, adId: String?, ecpmExtra: String?): Boolean {
        // While a load is pending this returns false and leaves visibilityChecked as it is.
        if (loading) return false
        val mHeight: Int = target.measuredHeight
        if (mHeight <= 0) {
            visibilityChecked = false
            return false
        }
        val rect = Rect()
        // The check fails when the view is off screen, detached from the window, or hidden by
        // itself or an ancestor.
        if (!target.getGlobalVisibleRect(rect) || detached || !target.isShown()) {
            visibilityChecked = false
            return false
        }
        // Example: measured height 200 gives a threshold of 60, so a visible rect 60 pixels tall
        // triggers the show30 report and one 59 pixels tall does not.
        if (rect.bottom - rect.top >= mHeight * 0.3f) {
            if (!show30Reported) {
                show30Reported = true
                trackEvent(sourceType, adId, 10, ecpmExtra)
                reportEvent(sourceType, "_show30")
            }
        }
        // Reload happens when this is the first passing check since a failed one (or ever) and the
        // loader has an ad ready. It resets state, calls loadAd again with the same request (which
        // replaces the loader) and returns true.
        if (!visibilityChecked && ((if (adLoader == null) false else adLoader!!.isAdReady()))) {
            reportEvent(
                -1,
                "_adfeed_reload"
            )
            resetState()
            this.loadAd(adData)
            visibilityChecked = true
            return true
        }
        visibilityChecked = true
        return false
    }

    /**
     * 复位状态
     */
    open fun resetState() {
        // The loader reference is kept and only its ad is destroyed; loading, visibilityChecked
        // and detached are not touched here.
        adLoader?.destroyAd()
        show30Reported = false
        exposed = false
        clicked = false
    }

    fun getAdData(): AdRequest? {
        return adData
    }

    open fun getDefaultTag(): String {
        return defaultTag
    }

    fun getAdLoader(): InterstitialLoader? {
        return adLoader
    }

    fun getAdKey(): String? {
        return adKey
    }

    /**
     * 开发者 调用 请求广告的方法
     * @param data
     */
    fun loadAd(data: AdRequest?) {
        // A null request is ignored and nothing is reported.
        if (data == null) return
        adData = data
        // The request and its listener are stored before validation, so every error below goes to
        // this request's listener.
        adListener = data.listener
        if (data.container == null) {
            // Error names end with "_" and the count, so count 3 ends in "_3".
            reportEvent(-1, "_fail" + ErrorMessages.messages.get(1001) + "_" + data.count)
            adListener?.onAdError(1001)
            return
        }
        adKey =
            AdHelper.buildAdTag(data.count)
        // The load-start record is sent before the activity and count checks, so it is recorded
        // even when those checks fail.
        trackEvent(-1, null, 1, null)
        val act: Activity? = data.activity
        if (!ActivityUtils.isActivityAlive(act)) {
            reportEvent(-1, "_fail" + ErrorMessages.messages.get(1004) + "_" + data.count)
            adListener?.onAdError(1004)
            return
        }
        // A count of zero or less is rejected with error 1002.
        if (data.count <= 0) {
            reportEvent(-1, "_fail" + ErrorMessages.messages.get(1002) + "_" + data.count)
            adListener?.onAdError(1002)
            return
        }
        val lifecycleListener = this

        // Registers this presenter for act's onPause, onResume and onDestroy callbacks.
        ActivityLifecycleHelper.register(act, lifecycleListener)
        adLoader =
            InterstitialLoader(
                adKey,
                data,
                this
            )
        adLoader!!.loadStrategy(false)
        // Exposure checks return false until onAdFailed or onAdLoaded clears this flag.
        loading = true
    }
}

package app.splash

import ad.listener2.AdListener
import ad.report.ErrorMessages
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper

/**
 * Base class of splash ad adapter.
 */
abstract class BaseSplashAdapter {

    /**
     * Every callback carries this type, so listeners can tell the adapters apart.
     */
    abstract val type: Int

    /**
     * Overrides must call super so the id, the report JSON and the callback are cleared. After
     * reset, no later event reaches the old listener.
     */
    @CallSuper
    open fun reset() {
        adId = null
        reportJson = null
        callback = null
    }

    protected var adId: String? = null
    protected var reportJson: String? = null
    protected var callback: AdListener? = null
    /**
     * Starts at 5 seconds and is not restored by reset; subclasses only ever lower it.
     */
    protected var countdown: Int = 5

    /**
     * Start.
     *
     * @param activity   [Activity] is an [Activity].
     * @param container [ViewGroup] is a container that is used to show ad composite.
     * @param skipView  [View] is a skip view that is usually a text view.
     * @param heightOffset Height offset between screen height and view's height.
     * @param extra      Extra value passed on to [loadAd].
     * @param adId       Ad ID.
     * @param totalTimeout Total timeout.
     * @param callback   [AdListener].
     */
    fun start(
        activity: Activity,
        container: ViewGroup,
        skipView: View,
        heightOffset: Int,
        extra: String?,
        adId: String?,
        totalTimeout: Int,
        callback: AdListener?
    ) {
        // The callback and id are stored before loadAd, so failures reported during loadAd reach
        // this listener with this id.
        this.callback = callback
        this.adId = adId
        loadAd(activity, container, skipView, heightOffset, extra, adId, totalTimeout)
    }

    fun reportTimeout() {
        callback?.onTimeout()
    }

    protected fun reportClick() {
        callback?.onAdClick(type, adId, reportJson)
    }

    protected fun reportClose() {
        callback?.onSkippedByUser(type)
    }

    protected fun reportExposure() {
        callback?.onAdExposed(type, adId, reportJson)
    }

    protected fun reportFail(code: Int) {
        reportFail(code, null)
    }

    protected fun reportFail(code: Int, message: String?) {
        val updateMessage: String?
        if (message == null || message.isBlank()) {
            updateMessage = ErrorMessages.messages[code]
        } else {
            updateMessage = message
        }
        callback?.onAdError(type, code, updateMessage)
    }

    protected fun reportLoad() {
        // -1 is the status sent when no status is given.
        reportLoad(-1)
    }

    protected fun reportLoad(status: Int) {
        callback?.onAdSuccess(type, adId, status, reportJson)
    }

    protected fun reportPresent() {
        callback?.onAdPresent(type, adId, reportJson)
    }

    protected fun reportRequest() {
        callback?.onAdRequest(type, adId, reportJson)
    }

    protected fun reportTick(time: Int) {
        callback?.onAdTimeChanged(type, time)
    }

    protected abstract fun loadAd(
        activity: Activity,
        container: ViewGroup,
        skipView: View,
        heightOffset: Int,
        extra: String?,
        adId: String?,
        totalTimeout: Int
    )

}

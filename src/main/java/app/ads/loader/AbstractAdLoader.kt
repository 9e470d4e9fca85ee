/*
 * Base for ad loaders that share one flow: loadAd checks the ad id and activity, arms an optional
 * main-thread timeout, reports the request and hands off to the subclass's doLoad. Subclasses then
 * call onAdLoaded, onFetchSuccess or onFetchFailed, which forward to the listener. onFetchSuccess
 * first turns the data into a View through createCreator. The finished and succeeded flags, shared
 * by these callbacks and the timeout, decide which outcome still gets reported.
 */
package app.ads.loader

import ad.event.AdEventCallback
import ad.render.AdRenderer
import ad.report.ErrorMessages
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.CallSuper
import app.adrequest.AdRequest
import app.util.ActivityUtils
import app.util2.ImageInfo
import com.sdk.adsdk.entity.AdStrategy

/**
 * 广告加载基类
 */
abstract class AbstractAdLoader<DATA>(
    var mAdItem: AdStrategy.AdItem, var mAdConfig: AdRequest,
    var listener: AdLoader.AdLoadListener?,
    var reporter: AdEventCallback?,
    var forShow: Boolean
) : AdLoader<DATA> {

    /**
     * Set only by the timeout path; once true, every later onAdLoaded, onFetchFailed and
     * onFetchSuccess call returns without notifying the listener.
     */
    var finished = false
    /**
     * Set by onAdLoaded; lets the timeout tell "nothing came back" (1009) apart from "data arrived
     * but no view followed" (the subclass's getErrorCode).
     */
    var succeeded = false
    var loadTime = 0L

    /**
     * Bound to the main looper, so the timeout task runs on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    private val timeoutTask = Runnable {
        finishWithTimeout()
    }

    /**
     * 加载广告
     */
    protected abstract fun doLoad(ecpmExtra: String?)

    /**
     * 超时具体的错误码
     */
    abstract fun getErrorCode(): Int

    /**
     * 广告渲染器
     */
    abstract fun createCreator(): AdRenderer<DATA>

    @CallSuper
    override fun pause() {
    }

    @CallSuper
    override fun resume() {
    }

    /**
     * Clearing listener and reporter stops any later callback from reaching them; subclasses call
     * this first and then release their own SDK object.
     */
    @CallSuper
    override fun destroy() {
        listener = null
        reporter = null
    }

    override fun getSourceType(): Int {
        return mAdItem.adSource
    }

    /**
     * 是否有效
     */
    override fun isAvailable(): Boolean {
        val diff = (System.currentTimeMillis() - loadTime) / 1000
        if (forShow) {
            if (mAdItem.validPeriodToShow in 1..diff) {
                return true
            }
        } else {
            if (mAdItem.validPeriodToRefresh in 1..diff) {
                return true
            }
        }
        return false
    }

    /**
     * The precondition checks fail fast, before the timeout is armed or a request is reported.
     */
    override fun loadAd(ecpmExtra: String?) {
        // 来源9不校验广告位id
        if (mAdItem.adSource != 9 && mAdItem.adId.isNullOrBlank()) {
            // 广告位id为空
            onFetchFailed(1008)
            return
        }
        if (mAdConfig.activity == null) {
            // activity为空
            onFetchFailed(1003)
            return
        }
        // A timeout of zero or less means no deadline. The task is posted before doLoad, so a
        // failure raised synchronously inside doLoad can still cancel it.
        if (mAdItem.timeout > 0) {
            handler.postDelayed(timeoutTask, mAdItem.timeout)
        }
        reportRequest()
        doLoad(ecpmExtra)
    }

    /**
     * Builds a fresh renderer on every call and renders into the request's activity.
     */
    protected fun renderView(data: DATA, imageInfos: MutableList<ImageInfo>?): View? {
        val creator = createCreator()
        return creator.render(mAdConfig.activity, data, imageInfos)
    }

    /**
     * Does not cancel the timeout: the deadline keeps running until a view is ready or a failure
     * is reported. Records loadTime, which isAvailable measures from.
     */
    protected fun onAdLoaded(errorCode: Int = -1, msg: String? = null) {
        if (finished) {
            return
        }
        loadTime = System.currentTimeMillis()
        succeeded = true
        listener?.onAdLoaded(getSourceType(), getId(), errorCode, msg)
    }

    protected fun onFetchFailed(errorCode: Int, msg: String? = null) {
        if (finished) {
            return
        }
        cancelTimeout()
        // A non-blank detail is appended after an underscore, e.g. code 101 with msg "40001"
        // becomes "<table text for 101>_40001".
        var message = ErrorMessages.messages[errorCode]
        if (!msg.isNullOrBlank()) {
            message = "${message}_$msg"
        }
        listener?.onFetchFailed(getSourceType(), getId(), errorCode, message)
    }

    protected fun onFetchSuccess(
        data: DATA,
        imageInfos: MutableList<ImageInfo>? = null,
        ecpmExtra: String? = null
    ) {
        if (finished) {
            return
        }
        // 取消超时
        cancelTimeout()

        // 检测activity是否仍存活
        if (!ActivityUtils.isActivityAlive(mAdConfig.activity)) {
            // A dead activity skips rendering and reports 1004 instead.
            onFetchFailed(1004)
            return
        }

        val view = renderView(data, imageInfos)
        // For example, adSource 2 with a null view reports 299.
        if (view == null) {
            // 渲染失败：来源 * 100 + 99
            onFetchFailed(getSourceType() * 100 + 99)
        } else {
            listener?.onViewReady(getSourceType(), getId(), view, ecpmExtra)
        }
    }

    /**
     * finished is set only after onFetchFailed, because that call returns early once finished is
     * true. destroy then clears the listener so nothing more is delivered.
     */
    private fun finishWithTimeout() {
        if (!succeeded) {
            // 未加载到广告
            onFetchFailed(1009)
        } else {
            // 处理结束
            onFetchFailed(getErrorCode())
        }
        finished = true
        destroy()
    }

    private fun cancelTimeout() {
        handler.removeCallbacks(timeoutTask)
    }

    private fun getId() = mAdItem.adId

    private fun reportRequest() {
        reporter?.onAdRequested(getSourceType(), getId())
    }
}

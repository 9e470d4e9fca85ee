/*
 * Shows a CpuAdView content page inside a container and switches between loading, content and
 * error states around it. loadAd tears down any previous ad view, then builds a new one with the
 * current user id, requests data and adds it to the container. The first content impression marks
 * the page as loaded, and a load error before that point shows the error view. The error view's
 * retry reruns loadAd when the network is up, and lifecycle callbacks and back-key presses are
 * forwarded to the ad view.
 */
package com.sdk.adsdk.infoflow.hotsearch

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam
import com.baidu.mobads.sdk.api.CpuAdView
import com.baidu.mobads.sdk.api.CpuLpFontSize
import com.sdk.adsdk.R
import com.sdk.adsdk.infoflow.base.BaseFragment
import com.sdk.adsdk.view.ErrorView
import com.sdk.adsdk.view.LoadingView
import ad.init.AppIdentity
import app.util2.NetworkUtil
import app.util2.ToastUtils
import user.UserInfo

class HotSearchFragment private constructor() : BaseFragment() {
    private var contentContainer: FrameLayout? = null
    private var loadingView: LoadingView? = null
    private var errorView: ErrorView? = null
    private var adView: CpuAdView? = null
    /**
     * Reset on each load and set on the first content impression. Once it is set, later load
     * errors no longer replace the content with the error view.
     */
    private var adLoaded = false

    override fun onLazyLoad(inflater: LayoutInflater, parent: View, savedInstanceState: Bundle?) {
        val view = this.addContentView(inflater, R.layout.j, parent as ViewGroup)
        contentContainer = view.findViewById(R.id.b)
        loadingView = view.findViewById(R.id.b0)
        errorView = view.findViewById(R.id.a0)
        loadAd()
    }


    /**
     * Returns true only when an ad view exists and consumes the key. Any exception counts as not
     * handled.
     */
    fun onKeyBack(keyCode: Int, event: KeyEvent?): Boolean {
        var handled = false
        try {
            val currAdView = adView
            if (currAdView != null && currAdView.onKeyBackDown(keyCode, event)) {
                handled = true
            }
        } catch (ignore: Throwable) {
        }
        return handled
    }

    private fun loadAd() {
        adLoaded = false
        showLoadingView()
        val container = contentContainer
        // The old view is removed and destroyed before a new one is built, so only one ad view is
        // held at a time.
        container?.removeAllViews()
        try{
            adView?.onDestroy()
            adView = null
        }catch (ignore: Throwable) {

        }

        try {

            val requestParam = CPUWebAdRequestParam.Builder().setLpFontSize(CpuLpFontSize.REGULAR).setLpDarkMode(false)
                                    .setCustomUserId(UserInfo.instance.userId()).build()
            // Of the listener callbacks, only loadDataError and onContentImpression change what is
            // shown.
            adView = CpuAdView(activity, AppIdentity.getChannelSecret(), 1090, requestParam, object : CpuAdView.CpuAdViewInternalStatusListener {
                        override fun loadDataError(p0: String?) {
                            if (!adLoaded) {
                                showErrorView(2)
                            }
                        }

                        override fun onAdClick() {

                        }

                        override fun onAdImpression(p0: String?) {

                        }

                        override fun onContentClick() {

                        }

                        override fun onContentImpression(p0: String?) {
                           // The first content impression means the page has loaded
                           if (!adLoaded) {
                                adLoaded = true
                                showContentView()
                            }
                        }

                        override fun onExitLp() {

                        }

                        override fun onLpContentStatus(p0: MutableMap<String, Any>?) {

                        }

                    })

            // The view is added while the container is still invisible. It becomes visible when
            // the first content impression calls showContentView.
            adView?.requestData()
            container?.addView(adView)
        } catch (ignored: Throwable) {
            // Any failure while building or attaching the view shows error type 2, the same code a
            // load error uses.
            showErrorView(2)
        }
    }

    private fun setContentVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the container laid out at its size while it is hidden.
        contentContainer?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun setLoadingVisible(visible: Boolean) {
        loadingView?.setVisibility(visible)
    }


    /**
     * Each show method sets content, loading and error visibility together, so only one state is
     * visible at a time.
     */
    private fun showErrorView(errorTypeCode: Int) {
        setContentVisible(false)
        setLoadingVisible(false)
        showErrorIfAvailable(true, errorTypeCode)
    }

    private fun showContentView() {
        setContentVisible(true)
        setLoadingVisible(false)
        showErrorIfAvailable(false, 1)
    }


    private fun showLoadingView() {
        setContentVisible(false)
        setLoadingVisible(true)
        showErrorIfAvailable(false, 1)
    }

    private fun showErrorIfAvailable(show: Boolean, errorTypeCode: Int) {
        errorView?.showErrorIf(show, errorTypeCode) { view -> onRetryClick(this@HotSearchFragment, view) }
    }


    override fun onDestroy() {
        super.onDestroy()
        try {
            adView?.onDestroy()
            adView = null
        } catch (igneor: Throwable) {
        }

    }

    override fun onPause() {
        super.onPause()
        try {
            adView?.onPause()
        } catch (igneor: Throwable) {
        }

    }

    override fun onResume() {
        super.onResume()
        try {
            adView?.onResume()
        } catch (igneor: Throwable) {
        }
    }

    companion object {
        fun create(): HotSearchFragment {
            return HotSearchFragment()
        }

        /**
         * With no network, the error view switches to type 1 and a no-network toast appears.
         * Otherwise the whole load runs again.
         */
        fun onRetryClick(fragment: HotSearchFragment, view: View) {
            if (!NetworkUtil.isNetworkAvailable()) {
                fragment.showErrorView(1)
                ToastUtils.showNoNetwork()
            } else {
                fragment.loadAd()
            }

        }
    }


}

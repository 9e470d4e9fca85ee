/*
 * Base fragment that inflates a shared layout holding error and loading views, switches between
 * the content, loading and error states, and delays building content until the fragment is
 * visible. Content is built in onLazyLoad, which runs from onActivityCreated if the fragment is
 * visible by then. Otherwise it runs on the first visible hint after the view exists. Visibility
 * hints pass down to child BaseFragments, and hiddenByParent records which children were hidden by
 * this fragment.
 */
package com.sdk.adsdk.infoflow.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.util2.NetworkUtil
import app.util2.ToastUtils
import com.sdk.adsdk.R
import com.sdk.adsdk.view.ErrorView
import com.sdk.adsdk.view.LoadingView
import app.util.sizeOrZero

abstract class BaseFragment : Fragment() {

    private var errorView: ErrorView? = null
    private var loadingView: LoadingView? = null
    /**
     * Starts true, so a fragment that never gets a visibility hint still lazy-loads in
     * onActivityCreated.
     */
    private var userVisible = true
    private var firstVisible = true
    /**
     * Set only when the parent hid this child. Only flagged children are shown again, so a child
     * hidden for its own reasons stays hidden.
     */
    private var hiddenByParent = false

    private var rootView: View? = null

    private var savedBundle: Bundle? = null

    protected open fun onRetry() {}

    /**
     * Added as the container's first child, so views added later draw on top of it.
     */
    protected fun addContentView(inflater: LayoutInflater, resId: Int, container: ViewGroup): View {
        return inflater.inflate(resId, container, false).apply {
            container.addView(this, 0)
        }
    }

    protected open fun onLazyLoad(
        inflater: LayoutInflater,
        container: View,
        savedInstanceState: Bundle?
    ) {}

    // 仅在需要时触发懒加载
    private fun lazyLoadIfVisible(
        inflater: LayoutInflater,
        container: View,
        savedInstanceState: Bundle?,
        visible: Boolean
    ) {
        if (visible) {
            onLazyLoad(inflater, container, savedInstanceState)
        }
    }

    protected fun toggleErrorView(isShown: Boolean, type: Int) {
        // The block is the retry action. When the network is down it shows error type 1 and a
        // toast instead of calling onRetry.
        errorView?.showErrorIf(isShown, type) {

            // 网络检查
            if (!NetworkUtil.isNetworkAvailable()) {
                showError(1)
                ToastUtils.showNetworkError()
                return@showErrorIf
            }
            onRetry()
        }
    }

    protected fun showContent() {
        // Both views exist only after onCreateView, so state calls made earlier do nothing.
        if (loadingView == null || errorView == null) {
            return
        }
        toggleLoadingView(false)
        toggleErrorView(false, 0)
    }

    protected fun showError(type: Int) {
        if (loadingView == null || errorView == null) {
            return
        }
        toggleLoadingView(false)
        toggleErrorView(true, type)
    }

    protected fun showLoading() {
        if (loadingView == null || errorView == null) {
            return
        }
        toggleLoadingView(true)
        errorView?.isVisible = false
        toggleErrorView(false, 0)
    }

    private fun toggleLoadingView(isShown: Boolean) {
        loadingView?.setVisibility(isShown)
    }

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // First lazy-load path, taken when the activity is created while the fragment is already
        // visible.
        rootView?.takeIf { userVisible }?.let {
            lazyLoadIfVisible(LayoutInflater.from(activity), it, savedInstanceState, true)
            firstVisible = false
        }
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.h, container, false).apply {
                errorView = findViewById(R.id.a0)
                loadingView = findViewById(R.id.b0)
            }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        // Reset here so the next view created for this fragment lazy-loads again.
        firstVisible = true
        rootView = null
        savedBundle = null
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view
    }

    final override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        if (isVisibleToUser) {
            rootView?.takeIf { isResumed && isAdded }?.let {
                // Passing firstVisible means onLazyLoad runs only on the first visible hint. It
                // also needs the view to exist and the fragment to be resumed and added.
                lazyLoadIfVisible(LayoutInflater.from(activity), it, savedBundle, firstVisible)
            }
            // Cleared even when no load happened because the view was not ready. In that case
            // onActivityCreated does the load, since userVisible is now true.
            if (firstVisible) {
                firstVisible = false
            }
        }

        if (activity == null) {
            return
        }

        val fragmentList = childFragmentManager.fragments
        if (fragmentList.sizeOrZero() <= 0) {
            return
        }

        // 将可见性同步给子 Fragment
        for (fragment in fragmentList) {
            if (fragment is BaseFragment && fragment.isAdded) {
                // For example, when the parent is hidden, a visible child gets hiddenByParent =
                // true and a false hint. When the parent is shown again, only that child is set
                // visible and its flag is cleared.
                if (isVisibleToUser && fragment.hiddenByParent) {
                    fragment.hiddenByParent = false
                    fragment.setUserVisibleHint(true)
                } else if (!isVisibleToUser && fragment.userVisible) {
                    fragment.hiddenByParent = true
                    fragment.setUserVisibleHint(false)
                }
            }
        }
    }
}

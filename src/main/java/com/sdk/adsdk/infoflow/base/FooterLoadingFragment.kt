/*
 * Adds a list footer with a loading state and a retry state on top of BaseFragment. inflateFooter
 * must run first, because it creates footerView and finds its loading and retry children.
 * addFooterTo hands that same instance to the adapter, and the show and hide methods then switch
 * which child is visible.
 */
package com.sdk.adsdk.infoflow.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import header.HeaderViewCreator
import com.base.util.multitype.lazy.LazyMultiAdapter
import com.sdk.adsdk.R
import click.ClickListenerWrapper

abstract class FooterLoadingFragment : BaseFragment(){

    protected var footerView: View? = null
    protected var footerLoadingView: View? = null
    protected var footerRetryView: View? = null

    protected class FixedViewProvider(val view: View) : HeaderViewCreator {
        /**
         * Returns the prebuilt view and ignores the inflater and parent, so the visibility changes
         * made through these fields are what the list shows.
         */
        override fun createView(inflater: LayoutInflater?, parent: ViewGroup?): View = view
    }

    /**
     * Does nothing if inflateFooter has not run or the adapter is null.
     */
    protected fun addFooterTo(adapter: LazyMultiAdapter?) { footerView?.let { adapter?.addFooter(FixedViewProvider(it)) } }

    protected fun inflateFooter(inflater: LayoutInflater, container: ViewGroup) {
        (inflater.inflate(R.layout.i, container, false)).also {
            footerView = it
            footerLoadingView = it.findViewById(R.id.t)
            footerRetryView = it.findViewById(R.id.X)
        }
    }

    protected fun hideFooter() { footerView?.isVisible = false }

    protected fun showFooterRetry() {
        // Needs all three views. If any is missing, the call changes nothing.
        if (null == footerView || null == footerLoadingView || null == footerRetryView) {
            return
        }
        footerView?.isVisible =true
        footerLoadingView?.isVisible= false
        footerRetryView?.isVisible= true
    }

    /**
     * Attaches the listener only to the retry view, and only after inflateFooter has set it.
     */
    protected fun setRetryListener(listener: ClickListenerWrapper?) { footerRetryView?.setOnClickListener(listener) }

    protected fun showFooterLoading() {
        if (null == footerView || null == footerLoadingView || null == footerRetryView) {
            return
        }
        footerView?.isVisible =true
        footerLoadingView?.isVisible= true
        footerRetryView?.isVisible= false
    }
}

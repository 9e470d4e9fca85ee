/*
 * Hosts the news tab: it inflates its own layout, adds an InfoFlowFragment into the fl_container
 * child slot, and logs tabnews_show both at setup and whenever the hidden tab is shown again.
 */
package com.ralrazo.home.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics.Analytics
import com.ralrazo.home.base.fragment.BaseTabFragment
import com.evtelix.calendar.R
import com.sdk.adsdk.infoflow.view.InfoFlowFragment

/**
 * 首页-资讯
 */
class InfoFlowTabFragment : BaseTabFragment() {

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tab_infoflow, container, false)
    }

    override fun initViews(parent: View?) {
        activity2.setClipPaddingView(parent?.findViewById(R.id.view_placeholder))
        // If adding the child fragment throws, the exception is swallowed, so the tab stays empty
        // but the show event below is still logged.
        try {
            // 添加资讯Fragment
            childFragmentManager.beginTransaction()
                    .add(R.id.fl_container, InfoFlowFragment.newInstance(false))
                    .commitAllowingStateLoss()
        } catch (ignored: Exception) {
        }

        Analytics.logEvent("tabnews_show")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the change to visible logs an event.
        if (!hidden) {
            Analytics.logEvent("tabnews_show")
        }
    }
}

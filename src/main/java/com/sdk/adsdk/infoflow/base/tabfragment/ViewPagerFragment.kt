/*
 * Builds a tabbed page on lazy load by inflating a layout that holds a SmartTabLayout and a
 * ViewPager. It fills the pager from the subclass's getPages() through FragmentTabAdapter and
 * binds the tab strip to it. Tab titles are drawn by createTitleView from the adapter's page
 * titles. Clicking the tab that is already showing asks that page to refresh itself.
 */
package com.sdk.adsdk.infoflow.base.tabfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import refresh.Refreshable
import tab.TabItem
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.sdk.adsdk.R
import com.sdk.adsdk.infoflow.base.BaseFragment
import com.sdk.adsdk.infoflow.widget.InfoFlowPageTitleView

abstract class ViewPagerFragment<T: TabItem<out Fragment>> : BaseFragment() {
    override fun onLazyLoad(inflater: LayoutInflater, parent: View, savedInstanceState: Bundle?) {
        super.onLazyLoad(inflater, parent, savedInstanceState)
        val contentView = addContentView(inflater, R.layout.l, parent as ViewGroup)
        val tabLayout = contentView.findViewById<SmartTabLayout>(R.id.l0)
        val viewPager = contentView.findViewById<ViewPager>(R.id.v0)

        tabLayout.setCustomTabView { group, position, pagerAdapter ->
            createTitleView(group, position, pagerAdapter)
        }
        tabLayout.setOnTabClickListener {
            refreshIfSelected(viewPager, it)

        }
        // getPages() is called once here and the adapter keeps that list, so the pages stay fixed
        // for this view.
        viewPager.adapter = FragmentTabAdapter(childFragmentManager, getPages())
        // A limit of 20 keeps up to 20 pages on each side of the current one alive, so switching
        // tabs rarely recreates their fragments.
        viewPager.offscreenPageLimit = 20
        // The tab strip is bound only after the adapter is set, because it reads its tabs from
        // that adapter when bound.
        tabLayout.setViewPager(viewPager)
    }

    abstract fun getPages(): List<T>

    companion object {

        fun createTitleView(group: ViewGroup, position: Int, pagerAdapter: PagerAdapter): View {
            val context = group.context
            val textView = InfoFlowPageTitleView(context)
            textView.text = pagerAdapter.getPageTitle(position)
            return textView
        }

    }

}

/**
 * Refreshes the page when the tab that is already selected is clicked again.
 */
private fun refreshIfSelected(pager: ViewPager, position: Int) {
    if (pager.currentItem == position) {
        val adapter = pager.adapter
        if (adapter is FragmentStatePagerAdapter) {
            // instantiateItem gives the page already shown; getItem would build a new one.
            val item = adapter.instantiateItem(pager, position)
            if (item is Refreshable) {
                item.refresh()
            }
        }
    }

}

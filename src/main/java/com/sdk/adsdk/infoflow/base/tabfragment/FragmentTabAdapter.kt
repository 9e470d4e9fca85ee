/*
 * Supplies a ViewPager with fragment pages built from a list of tab items, so the tab count,
 * titles and fragments all come from that list. Each page's item is asked to prepare before its
 * fragment is attached and to release before it is destroyed. The item lifecycle therefore follows
 * the pager's page lifecycle.
 */
package com.sdk.adsdk.infoflow.base.tabfragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import tab.TabItem
import app.util.sizeOrZero
import app.util.getOrNull

class FragmentTabAdapter<T : TabItem<out Fragment>>(fm: FragmentManager, mTabs: List<T>) : FragmentStatePagerAdapter(fm) {
    private val tabs: List<T> = mTabs
    override fun getCount(): Int {
        return tabs.sizeOrZero()
    }

    override fun getItem(position: Int): Fragment {
        // A position outside the list yields an empty Fragment instead of throwing.
        return tabs.getOrNull(position)?.createFragment() ?: Fragment()
    }

    override fun getPageTitle(position: Int): CharSequence {
        val item = tabs.getOrNull(position)
        val title = item?.title
        // Fall back to the default title when the tab has none
        return if (title.isNullOrBlank()) "推荐" else title
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = tabs.getOrNull(position)
        item?.prepare()
        return super.instantiateItem(container, position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val tabItem = tabs.getOrNull(position)
        tabItem?.release()
        super.destroyItem(container, position, item)
    }
}

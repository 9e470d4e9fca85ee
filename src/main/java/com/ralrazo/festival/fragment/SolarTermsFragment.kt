/*
 * Shows 24 solar terms starting from today, split into this year's remaining terms and, if needed,
 * the first terms of next year. Each group is headed by its year. initViews first builds the
 * items, titles, counts and adapter synchronously, then attaches that adapter to the pinned-header
 * list. A tap on a term opens its detail page.
 */
package com.ralrazo.festival.fragment

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import app.adapter.SolarTermAdapter
import click.ClickThrottle
import com.ralrazo.app.base.BaseFragment
import com.ralrazo.festival.activity.FestivalDetailActivity
import com.ralrazo.festival.view.PinnedHeaderListView
import com.evtelix.calendar.R
import java.util.Calendar
import lunar.LunarCalendar
import calendar.CalendarDay

class SolarTermsFragment : BaseFragment() {

    private var listView : PinnedHeaderListView? = null
    private var adapter : SolarTermAdapter? = null
    /**
     * Owned by this fragment and cleared on each load, so repeated initViews calls don't duplicate
     * entries.
     */
    private val items: ArrayList<CalendarDay> = ArrayList()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_solar_term, container, false)
    }


    override fun initViews(contentView: View?) {
        loadSolarTerms()
        initListView(contentView)
    }

    private fun loadSolarTerms(){
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)

        items.clear()
        val solarTerms = LunarCalendar.listSolarTermsFrom(year, calendar)
        // Counts how many terms next year must supply to reach 24 in total.
        var need = 24
        var index = 0
        val titles: Array<String?>
        val counts: IntArray
        // Example: 5 terms left this year give two slots with counts 5 and up to 19, and need
        // becomes 19.
        if (solarTerms != null && solarTerms.size > 0){
            // 已满24个节气时不需要下一年的分组
            val size = if (solarTerms.size >= 24){
                1
            }else{
                2
            }
            titles = arrayOfNulls(size)
            counts = IntArray(size)
            titles[index] = "${year}年"
            counts[index] = solarTerms.size
            items.addAll(solarTerms)
            // Negative if this year returned more than 24; the need check below then skips next
            // year.
            need = 24 - solarTerms.size
            index ++
        } else {
            // With no terms left this year, next year's group fills slot 0 and all 24 terms come
            // from next year.
            titles = arrayOfNulls(1)
            counts = IntArray(1)
        }

        if (need > 0){
            val nextTerms = LunarCalendar.listSolarTerms(year+1, need)
            if (nextTerms != null && nextTerms.size > 0){
                titles[index] = "${year + 1}年"
                counts[index] = nextTerms.size
                items.addAll(nextTerms)
            }
        }

        // The adapter is only created while attached to an activity. initListView relies on it
        // being built here first.
        activity?.let { adapter = SolarTermAdapter(it, items, titles, counts) }
    }

    



    private fun initListView(contentView: View?){
        if (contentView == null) {
            return
        }

        listView = contentView.findViewById(R.id.lv_solar_terms)
        if (listView != null) {
            listView!!.setAdapter(adapter)
            listView!!.setOnScrollListener(adapter)
            val headerView: View =
                layoutInflater.inflate(R.layout.view_festival_sticky_header, listView, false)
            listView!!.setPinnedHeaderView(headerView)
            listView!!.setOnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
                onItemClick(
                    parent,
                    view,
                    position,
                    id
                )
            }
        }
    }

    private fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Rapid repeat taps are dropped before any navigation.
        if (ClickThrottle.isFastClick()) {
            return
        }
        val item = parent.adapter.getItem(position)
        // Only CalendarDay items open the detail page and log the click.
        if (item is CalendarDay) {
            val time = item.getCalendar()
            val name = item.getName()
            val festivalId = item.getFestivalId()
            activity?.let { FestivalDetailActivity.start(it, time, name, festivalId) }
            Analytics.logEvent("festivalall_solarterm_click")
            return
        }
    }


}

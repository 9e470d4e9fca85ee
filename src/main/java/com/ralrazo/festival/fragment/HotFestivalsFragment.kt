/*
 * Lists festivals from today to the same day next year, grouped under one header per year, with
 * each group's size kept in a parallel counts array. The list, titles, counts and load time live
 * in the companion, so every instance shares one cache and a reopened page can show it at once.
 * initViews wires up the list and shows either the loading view or the list. It then starts a
 * background reload unless today's cache is already filled. The reload walks each day through the
 * festival lookup and filters the results. It then swaps the cache and refreshes the adapter on
 * the UI thread.
 */
package com.ralrazo.festival.fragment

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import app.adapter.HotFestivalAdapter
import app.navigation.CalendarUtils
import app.util.sizeOrZero
import click.ClickThrottle
import com.ralrazo.app.base.BaseFragment
import com.ralrazo.festival.activity.FestivalDetailActivity
import com.ralrazo.festival.view.PinnedHeaderListView
import com.evtelix.calendar.R
import com.sdk.adsdk.view.LoadingView
import data.lunar.FestivalManager
import app.thread.ThreadUtils
import java.util.Calendar
import calendar.CalendarDay

class HotFestivalsFragment : BaseFragment() {

    companion object{
        /**
         * Shared cache: titles[i] labels the group whose size is counts[i], and the groups lie
         * back to back in festivals in that order.
         */
        private var festivals : ArrayList<CalendarDay> = ArrayList()
        private var titles : Array<String?> = arrayOf()
        private var counts : IntArray = intArrayOf()
        /**
         * Time the cache was last built; null until the first reload finishes.
         */
        private var cacheTime : Calendar? = null
    }

    private var listView: PinnedHeaderListView? = null
    private var loadingView: LoadingView? = null
    private var adapter: HotFestivalAdapter? = null
    /**
     * Kept per instance, unlike the cache it guards.
     */
    private var loading = false

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_hot_festival, container, false)
    }

    /**
     * Order matters: the list and loading view must be found before updateLoadingState toggles
     * them.
     */
    override fun initViews(contentView: View?) {
        setUpFestivalList(contentView)
        updateLoadingState()
        refreshIfStale()
    }


    private fun getYearFestivalsUntil(endTime: Calendar): MutableList<CalendarDay> {

        val startTime = Calendar.getInstance()
        // Starts on 1 January of endTime's year, keeping the current time of day, which
        // collectFestivals strips.
        startTime.set(endTime.get(Calendar.YEAR), Calendar.JANUARY, 1)

        val endCalendar = Calendar.getInstance()
        endCalendar.timeInMillis = endTime.timeInMillis
        return collectFestivals(startTime, endCalendar)
    }


    /**
     * Returns null for null or empty input. Otherwise it keeps only entries whose type is 0, 1 or
     * 2, in their input order.
     */
    private fun filterFestivals(festivals : List<CalendarDay>?) : List<CalendarDay>?{
        if (festivals.isNullOrEmpty()){
            return null
        }
        //过滤
        val results : MutableList<CalendarDay> = arrayListOf()
        for (festival in festivals){
            if (festival.getType() == 0 || festival.getType() == 1 || festival.getType() == 2){
                results.add(festival)
            }
        }
        return results
    }

    /**
     * Walks day by day from the start day to the end day, both included. It adds one CalendarDay
     * per festival record found, so a day with two festivals yields two entries in lookup order.
     */
    private fun collectFestivals(startTime: Calendar, endTime: Calendar): MutableList<CalendarDay> {
        val date = java.util.Calendar.getInstance()

        // 开始日期取当天0点
        date.timeInMillis = startTime.timeInMillis
        // Without truncating both ends, a start time later in the day than the end time would make
        // the loop skip the last day.
        date.set(Calendar.HOUR_OF_DAY, 0)
        date.set(Calendar.MINUTE, 0)
        date.set(Calendar.SECOND, 0)
        date.set(Calendar.MILLISECOND, 0)

        val endDate = java.util.Calendar.getInstance()
        // 结束日期取当天0点
        endDate.timeInMillis = endTime.timeInMillis
        endDate.set(Calendar.HOUR_OF_DAY, 0)
        endDate.set(Calendar.MINUTE, 0)
        endDate.set(Calendar.SECOND, 0)
        endDate.set(Calendar.MILLISECOND, 0)

        val result: MutableList<CalendarDay> = ArrayList()
        // 遍历每一天，查找节日
        while (!date.after(endDate)) {
            // 查找该日期的所有节日记录
            val festivals = FestivalManager.queryFestivalsForDate(date)
            if (!festivals.isNullOrEmpty()) {
                for (festival in festivals) {
                    val calendarDay = CalendarDay()
                    calendarDay.setFestivalId(festival.festivalId)
                    // The stored time is midnight of the matched day.
                    calendarDay.setTime(date.timeInMillis)
                    calendarDay.setName(festival.name)
                    calendarDay.setType(festival.type)
                    result.add(calendarDay)
                }
            }
            // 移动到下一天
            date.add(Calendar.DAY_OF_MONTH, 1)
        }
        return result
    }



    /**
     * Covers today through 31 December of today's year.
     */
    private fun getYearFestivals(now : Calendar): MutableList<CalendarDay> {

        val startTime = Calendar.getInstance()
        startTime.timeInMillis = now.timeInMillis

        val endTime = Calendar.getInstance()
        endTime.set(now.get(Calendar.YEAR), Calendar.DECEMBER, 31)
        return collectFestivals(startTime, endTime)
    }

    private fun reloadFestivals() {
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)

        // The new data is built locally off the UI thread. The shared list is then cleared and
        // refilled in place on the UI thread, so it stays the same object. titles and counts are
        // replaced by new arrays on every reload.
        val newFestivals: ArrayList<CalendarDay> = ArrayList()
        val newTitles: Array<String?>
        val newCounts: IntArray
        //当前年份
        var index = 0
        var tempFestivals: List<CalendarDay>? = getYearFestivals(now)
        tempFestivals = filterFestivals(tempFestivals)
        // Two slots are made when this year has festivals, otherwise one, and index points next
        // year's group at the right slot.
        if (!tempFestivals.isNullOrEmpty()) {
            newTitles = arrayOfNulls(2)
            newCounts = IntArray(2)
            newTitles[0] = "${year}年"
            newCounts[0] = tempFestivals.size
            newFestivals.addAll(tempFestivals)
            index++
        } else {
            // If next year also has none, the single slot keeps a null title and a count of 0, and
            // the list stays empty.
            newTitles = arrayOfNulls(1)
            newCounts = IntArray(1)
        }

        //下年
        val endCalendar = Calendar.getInstance()
        endCalendar.timeInMillis = now.timeInMillis
        // On 29 February the lenient Calendar turns this into 1 March of next year.
        endCalendar.set(Calendar.YEAR, year + 1)
        // Next year's group spans 1 January through today's month and day. Example: 20 festivals
        // left this year and 35 up to the same day next year give titles for both years and counts
        // 20 and 35.
        tempFestivals = filterFestivals(getYearFestivalsUntil(endCalendar))
        if (!tempFestivals.isNullOrEmpty()) {
            newTitles[index] = "${year + 1}年"
            newCounts[index] = tempFestivals.size
            newFestivals.addAll(tempFestivals)
        }
        val newCacheTime = Calendar.getInstance()
        // Cache writes are handed to the UI thread, where the list is read for display, instead of
        // being made here on the background thread.
        ThreadUtils.runOnUiThread {
            festivals.clear()
            festivals.addAll(newFestivals)
            titles = newTitles
            counts = newCounts
            cacheTime = newCacheTime
        }
    }



    private fun setUpFestivalList(contentView: View?) {
        if (contentView == null) {
            return
        }

        listView = contentView.findViewById(R.id.lv_hot_festival)
        loadingView = contentView.findViewById(R.id.view_loading)
        // The adapter is built from the cache as it stands now, and only while attached to an
        // activity. Later reloads reach it through updateData.
        activity?.let { adapter = HotFestivalAdapter(it, festivals, titles, counts) }
        if (listView != null) {
            listView!!.setAdapter(adapter)
            listView!!.setOnScrollListener(adapter)
            val headerView: View =
                layoutInflater.inflate(R.layout.view_festival_sticky_header, listView, false)
            listView!!.setPinnedHeaderView(headerView)
            listView!!.setOnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
                this.onItemClick(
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
        // Only CalendarDay items open the detail page and log the click. Any other item is
        // ignored.
        if (item is CalendarDay) {
            val time = item.getCalendar()
            val name = item.getName()
            val festivalId = item.getFestivalId()
            activity?.let { FestivalDetailActivity.start(it, time, name, festivalId) }
            Analytics.logEvent("festivalall_hot_click")
            return
        }
    }

    private fun updateLoadingState() {
        // Reads the shared cache, so a page reopened after today's load shows the list at once.
        val size = festivals.sizeOrZero()
        if (size <= 0) {
            loadingView?.setVisibility(true)
            // INVISIBLE keeps the list's layout space while the loading view is shown.
            listView?.setVisibility(View.INVISIBLE)
        } else {
            loadingView?.setVisibility(false)
            listView?.setVisibility(View.VISIBLE)
        }
    }


    private fun refreshAdapter() {
        // An empty reload leaves the loading view up and does not touch the adapter.
        if (festivals.size > 0) {
            loadingView?.setVisibility(false)
            listView?.setVisibility(View.VISIBLE)
            // Titles and counts are passed again because each reload replaces those arrays with
            // new ones.
            adapter?.updateData(festivals, titles, counts)
        }
    }


    private fun refreshIfStale() {
        // A reload this instance already started is not started a second time.
        if (loading) {
            return
        }
        //一天更新一次
        if (CalendarUtils.isSameDay(Calendar.getInstance(), cacheTime) && !festivals.isEmpty()) {
            return
        }
        //开始更新
        loading = true
        ThreadUtils.runInBackground {
            loadInBackground()
        }
    }

    private fun loadInBackground() {
        reloadFestivals()
        // Cleared on the background thread after the cache swap has been handed to the UI thread,
        // before the adapter refresh runs.
        loading = false
        // Handed to the UI thread after the swap from reloadFestivals, so the refresh is queued
        // behind it.
        ThreadUtils.runOnUiThread {
            postUpdateUi()
        }
    }


    private fun postUpdateUi() {
        refreshAdapter()
    }


}

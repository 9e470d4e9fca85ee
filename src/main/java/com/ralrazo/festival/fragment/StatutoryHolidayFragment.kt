/*
 * Shows the holidays still ahead in the current year and all holidays of the next year in a list
 * with pinned section headers, built from the data HolidayRepository has cached. initViews creates
 * the adapter and views, calls tryLazyLoad, and then starts loadHolidays. When the fetch succeeds
 * or fails, it clears the shared loading flag and calls tryLazyLoad again. onLazyLoad rebuilds the
 * sections from the cache, and shows the error page when the cache is empty and no fetch is
 * running. While the fragment is resumed, a receiver calls tryLazyLoad again each time the
 * calendar day changes.
 */
package com.ralrazo.festival.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.adapter.HolidayAdapter
import app.navigation.CalendarUtils
import app.util2.NetworkUtil
import analytics.Analytics
import com.ralrazo.app.base.BaseFragment
import com.ralrazo.festival.view.PinnedHeaderListView
import com.ralrazo.home.view.HomeActivity
import com.evtelix.calendar.R
import com.sdk.adsdk.view.ErrorView
import com.sdk.adsdk.view.LoadingView
import model.Holiday
import model.HolidayData
import data.lunar.HolidayRepository
import app.thread.ThreadUtils
import click.ClickThrottle
import java.util.ArrayList
import java.util.Calendar

/**
 * 全部法定节假日
 */
class StatutoryHolidayFragment : BaseFragment() {

    private var listView: PinnedHeaderListView? = null
    private var loadingView: LoadingView? = null
    private var errorView: ErrorView? = null
    private var hostActivity: Activity? = null
    /**
     * The day last seen by the receiver; it is compared with the current time so that only a new
     * day triggers a refresh.
     */
    private var today: Calendar? = null
    /**
     * True while a repository fetch is pending; it blocks a second fetch and keeps onLazyLoad from
     * showing the error page during that time.
     */
    private var loading: Boolean = false
    private var holidayData: HolidayData? = null
    private var adapter: HolidayAdapter? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_statutory_holiday, container, false)
    }

    override fun initViews(view: View?) {
        // Uses hostActivity, which onCreate has already set.
        adapter = HolidayAdapter(hostActivity)
        holidayData = HolidayRepository.cachedData()

        setupViews(view)
        tryLazyLoad()

        // Fetches even when cached data exists, and in that case it does not replace the list with
        // the loading view.
        loadHolidays()
    }

    override fun onLazyLoad() {
        holidayData = HolidayRepository.cachedData()
        if (holidayData == null) {
            if (!loading) {
                // No data and no fetch running gives error page 2; during a fetch the loading view
                // stays up.
                showError(2)
            }
            return
        }

        // dataList and countList run in parallel: entry i is the title of section i and the number
        // of holidays it contains, in the order those holidays are added to holidays.
        val dataList = ArrayList<String>()
        val countList = ArrayList<Int>()
        val holidays = ArrayList<Holiday>()
        val current = holidayData!!.currentYear()
        val next = holidayData!!.nextYear()

        // 添加本年节假日
        if (current != null) {
            val currentHolidays = current.remainingHolidays()
            if (currentHolidays != null && currentHolidays.size > 0) {
                holidays.addAll(currentHolidays)
                // For example, 7 remaining out of 7 in total gives the "全部" (all) title, and 4 out
                // of 7 gives "剩余" (remaining); a year that is not official always gets the
                // predicted suffix.
                val complete = currentHolidays.size == current.totalCount()
                val title = current.year()
                val suffix =
                    if (current.isOfficial()) (if (complete) "年全部法定节假日" else "年剩余法定节假日") else "年（预测版）"
                dataList.add(title.toString() + suffix)
                countList.add(currentHolidays.size)
            }
        }

        // 添加下一年节假日
        if (next != null) {
            // Unlike the current year, the next year adds its full list and not only the holidays
            // still ahead.
            val nextHolidays = next.holidays()
            if (nextHolidays != null && nextHolidays.size > 0) {
                holidays.addAll(nextHolidays)
                val title = next.year()
                val suffix =
                    if (next.isOfficial()) "年全部法定节假日" else "年（预测版）"
                dataList.add(title.toString() + suffix)
                countList.add(nextHolidays.size)
            }
        }

        // If both years give nothing, the result is the same error page as having no data.
        if (holidays.size > 0) {
            showHolidays(holidays, dataList, countList)
        } else {
            showError(2)
        }
    }

    private fun setupViews(view: View?) {
        if (view == null) return

        today = Calendar.getInstance()
        listView = view.findViewById(R.id.lv_statutory_holiday) as PinnedHeaderListView?
        listView?.adapter = adapter
        // The adapter also receives the list's scroll events, besides supplying its rows.
        listView?.setOnScrollListener(adapter)
        listView?.setPinnedHeaderView(
            layoutInflater.inflate(
                R.layout.view_festival_sticky_header,
                listView,
                false
            )
        )
        // Repeated fast taps are dropped; only rows whose item is a Holiday open HomeActivity at
        // that holiday's date and log the click, and other rows do nothing.
        listView?.setOnItemClickListener { parent, itemView, position, id ->
            if (ClickThrottle.isFastClick()) return@setOnItemClickListener
            val item = parent.adapter.getItem(position)
            if (item is Holiday) {
                val holiday = item
                val calendar = holiday.date
                HomeActivity.startAtDate(hostActivity, 0, calendar)
                Analytics.onEvent("festivalall_holiday_click")
            }
        }

        loadingView = view.findViewById(R.id.view_loading) as LoadingView?
        errorView = view.findViewById(R.id.view_error) as ErrorView?
    }


    /**
     * 显示节假日数据
     */
    private fun showHolidays(holidays: List<Holiday>, dataList: List<String>, countList: List<Int>) {
        if (holidays.isNotEmpty()) {
            showContent()
            adapter?.setData(holidays, dataList, countList)
        }
    }

    /**
     * TIME_TICK arrives every minute, so the receiver itself filters for a change of day;
     * registration errors are ignored.
     */
    private fun registerDateReceiver() {
        try {
            val intent = IntentFilter()
            intent.addAction(Intent.ACTION_DATE_CHANGED)
            intent.addAction(Intent.ACTION_TIME_CHANGED)
            intent.addAction(Intent.ACTION_TIME_TICK)
            hostActivity!!.registerReceiver(dateChangeReceiver, intent)
        } catch (e: Exception) {
        }

    }

    /**
     * 跨天数据刷新
     */
    private val dateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val now = Calendar.getInstance()
            if (!CalendarUtils.isSameDay(now, today)) {
                today = now
                // tryLazyLoad is posted through ThreadUtils and not called directly from
                // onReceive.
                ThreadUtils.post({ tryLazyLoad() })
            }
        }
    }

    private fun unregisterDateReceiver() {
        try {
            // Errors are ignored, for example when the receiver was never registered.
            hostActivity!!.unregisterReceiver(dateChangeReceiver)
        } catch (e: Exception) {
        }

    }

    /**
     * 显示错误/重试页
     */
    private fun showError(flag: Int) {
        listView?.setVisibility(View.GONE)
        loadingView?.setVisibility(false)

        // The retry action switches to the loading view and fetches again.
        errorView?.showErrorIf(true, flag, { view ->
            showLoading()
            loadHolidays()
        })
    }

    /**
     * 显示内容页
     */
    private fun showContent() {
        listView?.setVisibility(View.VISIBLE)
        loadingView?.setVisibility(false)
        errorView?.showErrorIf(false, 0, null)
    }

    private fun showLoading() {
        listView?.setVisibility(View.GONE)
        loadingView?.setVisibility(true)
        errorView?.showErrorIf(false, 0, null)
    }

    /**
     * 拉取节假日数据
     */
    private fun loadHolidays() {
        if (loading) return

        if (holidayData == null) {
            showLoading()
        }

        // Offline with no cache stops with error page 1; offline with a cache still tries the
        // fetch.
        if (!NetworkUtil.isNetworkAvailable() && holidayData == null) {
            showError(1)
            return
        }

        loading = true

        // Success and failure are handled the same way, because onLazyLoad rebuilds from whatever
        // the repository has cached.
        HolidayRepository.load(object: HolidayRepository.LoadCallback {
            override fun onSuccess() {
                // loading is cleared first, so onLazyLoad shows its error page when still no data.
                loading = false
                tryLazyLoad()
            }

            override fun onFail() {
                loading = false
                tryLazyLoad()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This activity is used for the adapter, the receiver registration and navigation.
        hostActivity = activity
    }

    override fun onPause() {
        super.onPause()
        unregisterDateReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so date broadcasts are handled only while the fragment is resumed.
        registerDateReceiver()
    }

    companion object

}

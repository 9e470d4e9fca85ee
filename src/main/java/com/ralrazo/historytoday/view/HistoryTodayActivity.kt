/*
 * Shows historical events for a chosen month and day, and lets the user step a day back or
 * forward, pick a date, or jump back to today. Every date change ends in refreshDate, which
 * updates the header, switches to the loading state and asks the presenter to load that month and
 * day. The presenter answers through onDataLoaded or onPosition, which pick the content, empty or
 * error state. Dates are kept in year 2000, so only the month and day matter.
 */
package com.ralrazo.historytoday.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ActivityNavigator
import app.navigation.CalendarUtils
import app.navigation.ThemeUtils
import app.history.HistoryLoader
import app.history.HistoryTodayPresenter
import app.callback.DataCallback
import ad.feed.AdFeedParams
import app.weather.model.HeaderCard
import app.prefs.LocalPushPrefs
import analytics.Analytics
import com.base.util.multitype.MultiTypeAdapter
import com.ralrazo.app.base.BaseActivity
import com.ralrazo.historytoday.view.binder.HistoryContentBinder
import com.ralrazo.historytoday.view.binder.HistoryTitleBinder
import com.ralrazo.home.base.binder.AdFeedCardBinder
import com.ralrazo.home.base.binder.AdFeedImageBinder
import com.ralrazo.timerpicker.SolarLunarDatePicker
import com.evtelix.huangli.view.EmptyView
import com.evtelix.huangli.view.SimpleTitleBar
import com.evtelix.calendar.R
import com.sdk.adsdk.view.ErrorView
import com.sdk.adsdk.view.LoadingView
import model.Label
import model.NamedValue
import spacer.SpacerBinder
import click.ClickCallback
import click.ClickListenerWrapper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HistoryTodayActivity : BaseActivity(), DataCallback, ClickCallback {
    private var dateText: TextView? = null
    private var backButton: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var loadingView: LoadingView? = null
    private var errorView: ErrorView? = null
    private var emptyView: EmptyView? = null
    private var adapter: MultiTypeAdapter? = null
    /**
     * Both ad binders are kept as fields so that onDataLoaded can reset them before each new list
     * is shown.
     */
    private lateinit var adFeedBinder: AdFeedImageBinder
    private lateinit var adFeedBinderAlt: AdFeedCardBinder

    private var presenter: HistoryLoader? = null
    /**
     * The date being shown; each change to it is followed by refreshDate.
     */
    private var currentDate: Calendar? = null
    /**
     * Reference day for the back-to-today button; after onCreate it is only cloned or compared,
     * never changed.
     */
    private var today: Calendar? = null

    /**
     * Formats the header as a two-digit month and day, e.g. 5 March gives 03月05日.
     */
    private val monthDayFormat = SimpleDateFormat("MM月dd日", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_today)
        setupTitleBar(findViewById(R.id.activity_title_bar))

        today = Calendar.getInstance()
        // The year is pinned to 2000, a leap year, so February 29 stays reachable and dates
        // compare by month and day only.
        today?.set(Calendar.YEAR, 2000)
        // A clone, so stepping currentDate never moves today.
        currentDate = today?.clone() as? Calendar

        // Must run before refreshDate, which writes to dateText and backButton looked up here.
        initViews()
        refreshDate()
        LocalPushPrefs.recordUserAction(8)
        Analytics.onEvent("historytoday_show")
    }

    private fun initViews() {
        val titleBar = findViewById<SimpleTitleBar>(R.id.activity_title_bar)
        titleBar.setDividerVisibility(View.GONE)
        titleBar.setOnBackClickListener { finish() }

        findViewById<View>(R.id.ll_previous).setOnClickListener(ClickListenerWrapper(this))
        findViewById<View>(R.id.ll_title_date).setOnClickListener(ClickListenerWrapper(this))
        findViewById<View>(R.id.ll_next).setOnClickListener(ClickListenerWrapper(this))

        ThemeUtils.clearImageTint(findViewById<ImageView>(R.id.iv_arrow_left))
        ThemeUtils.clearImageTint(findViewById<ImageView>(R.id.iv_arrow_right))

        dateText = findViewById(R.id.tv_title_date)
        ThemeUtils.tintMainColor(findViewById<ImageView>(R.id.iv_title_date_arrow))

        backButton = findViewById(R.id.iv_title_back_today)
        backButton?.setImageDrawable(ThemeUtils.titlebarTodaySelector())
        backButton?.setOnClickListener(ClickListenerWrapper(this))

        recyclerView = findViewById(R.id.rv_history_today)
        recyclerView?.setLayoutManager(LinearLayoutManager(this))
        val adapter = MultiTypeAdapter()
        adapter.register(Label::class.java, HistoryTitleBinder())
        adapter.register(NamedValue::class.java, HistoryContentBinder())
        adapter.register(HeaderCard::class.java, SpacerBinder())
        adFeedBinder = AdFeedImageBinder()
        adFeedBinder.setScene(2)
        adFeedBinderAlt = AdFeedCardBinder()
        adFeedBinderAlt.setScene(2)
        // One ad parameter class maps to two binders, and resolveBinderClass picks the binder for
        // each item from its pages value.
        adapter.registerOneToMany(AdFeedParams::class.java)
            .to(adFeedBinder, adFeedBinderAlt)
            .withClassLinker { adFeedModel -> resolveBinderClass(adFeedModel) }
        this.adapter = adapter
        recyclerView?.setAdapter(adapter)

        loadingView = findViewById(R.id.view_loading)
        errorView = findViewById(R.id.view_error)
        emptyView = findViewById(R.id.view_empty)
    }

    private fun refreshDate() {
        dateText?.setText(currentDate?.time?.let { monthDayFormat.format(it) })
        // INVISIBLE rather than GONE keeps the header layout steady while today is already on
        // screen.
        backButton?.setVisibility(if (CalendarUtils.isSameDay(today, currentDate)) View.INVISIBLE else View.VISIBLE)
        // Calendar.MONTH is zero-based, so 1 is added: March is stored as 2 and sent as 3. A null
        // date falls back to month 1, day 1.
        val month = (currentDate?.get(Calendar.MONTH) ?: 0) + 1
        val day = currentDate?.get(Calendar.DAY_OF_MONTH) ?: 1
        // Created lazily on the first load and reused for every later date.
        if (presenter == null) {
            presenter = HistoryTodayPresenter(this)
        }
        // The loading state goes up before the request, so the old day's list is hidden while the
        // new one loads.
        showLoading()
        presenter?.loadHistory(month,day)
    }

    override fun onDataLoaded(itemList: List<Any>) {
        if(itemList.isEmpty()) {
            showEmpty()
        } else {
            showContent()
            // The ad binders are reset before the new items are bound, so they start over for the
            // new list.
            adFeedBinder.reset()
            adFeedBinderAlt.reset()
            adapter?.setItems(itemList)
            adapter?.notifyDataSetChanged()
            recyclerView?.scrollToPosition(0)
        }
    }

    private fun showDatePicker() {
        val picker = SolarLunarDatePicker(this, SolarLunarDatePicker.PickerMode.MONTH_DAY)
        picker.setListener(object : SolarLunarDatePicker.DatePickerListener {
            override fun onConfirm(result: SolarLunarDatePicker.SelectedDate) {
                // Only year, month and day are overwritten; the other fields keep the current
                // time, as in onCreate.
                val selectedCalendar = Calendar.getInstance()
                selectedCalendar[Calendar.YEAR] = 2000
                selectedCalendar[Calendar.MONTH] = result.month
                selectedCalendar[Calendar.DAY_OF_MONTH] = result.day
                // Prevent duplicates
                if (CalendarUtils.isSameDay(selectedCalendar, currentDate)) return
                currentDate = selectedCalendar
                refreshDate()
            }

            override fun onCancel() {}

            override fun onDismiss() {}
        })
        picker.setDateFromCalendar(currentDate)
        picker.show()
    }

    /**
     * Each of the four show methods makes exactly one of the list, loading, error and empty views
     * visible and hides the other three.
     */
    private fun showContent() {
        recyclerView?.setVisibility(View.VISIBLE)
        loadingView?.setVisibility(false)
        errorView?.showErrorIf(false, 0, null)
        emptyView?.setVisibility(View.GONE)
    }

    private fun showEmpty() {
        recyclerView?.setVisibility(View.GONE)
        loadingView?.setVisibility(false)
        errorView?.showErrorIf(false, 0, null)
        emptyView?.setVisibility(View.VISIBLE)
    }

    private fun showError(errorCode: Int) {
        recyclerView?.setVisibility(View.GONE)
        loadingView?.setVisibility(false)
        // A retry from the error view reloads the current date through refreshDate.
        errorView?.showErrorIf(true, errorCode) { refreshDate() }
        emptyView?.setVisibility(View.GONE)
    }

    private fun showLoading() {
        recyclerView?.setVisibility(View.GONE)
        loadingView?.setVisibility(true)
        errorView?.showErrorIf(false, 0, null)
        emptyView?.setVisibility(View.GONE)
    }

    /**
     * The presenter's failure callback; the value is passed on as the error code for the error
     * view.
     */
    override fun onPosition(positon: Int) {
        showError(positon)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_title_back_today -> {
                currentDate = today?.clone() as? Calendar
                refreshDate()
            }

            R.id.ll_previous -> {
                currentDate?.add(Calendar.DAY_OF_MONTH, -1)
                // Stepping back from 1 January lands in 1999, so resetting the year wraps it to 31
                // December 2000.
                currentDate?.set(Calendar.YEAR, 2000)
                refreshDate()
            }

            R.id.ll_title_date -> {
                showDatePicker()
            }

            R.id.ll_next -> {
                currentDate?.add(Calendar.DAY_OF_MONTH, 1)
                // Stepping forward from 31 December lands in 2001, so resetting the year wraps it
                // to 1 January 2000.
                currentDate?.set(Calendar.YEAR, 2000)
                refreshDate()
            }
        }
    }

    companion object {
        private fun resolveBinderClass(adFeedModel: AdFeedParams): Class<*> {
            // Items whose pages is 2 go to the image binder, and all others go to the card binder.
            return if (adFeedModel.pages == 2)
                AdFeedImageBinder::class.java
            else
                AdFeedCardBinder::class.java
        }

        fun start(context: Context?) {
            ActivityNavigator.startActivity(context, HistoryTodayActivity::class.java)
        }
    }
}

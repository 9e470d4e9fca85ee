/*
 * Fills a card with the twelve two-hour periods of the current day and their texts, highlighting
 * the period that contains the current time. The bound model is ignored: refreshShiChen reads the
 * clock and builds a HuangLiInfo on the io scheduler. It then applies the result to twelve fixed
 * TextViews on the main thread, and hides the item if that work fails. The holder remembers the
 * Calendar it last computed for, so repeated binds on the same day do nothing. Both the card body
 * and the title's more button open ShiChenActivity for the current time.
 */
package com.ralrazo.home.huangli.view.binder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import appbase.AppContextHolder
import app.navigation.CalendarUtils
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.shichen.ShiChenActivity
import com.evtelix.huangli.view.CardTitleView
import com.evtelix.calendar.R
import model.HuangLiInfo
import shichen.ShiChenEntity
import lunar.HuangLiDayUtils
import lunar.LunarCalendar
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import analytics.Analytics
import ui.adapter.ActivityAdapter
import click.ClickCallback
import click.ClickListenerWrapper
import java.util.Calendar

class HuangLiCardShiChenBinder : ActivityAdapter<ShiChenEntity, HuangLiCardShiChenBinder.HuangLiCardShiChenHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HuangLiCardShiChenHolder {
        return HuangLiCardShiChenHolder(inflater.inflate(R.layout.card_shichen, parent, false))
    }

    override fun onBindViewHolder(holder: HuangLiCardShiChenHolder, position: Int, model: ShiChenEntity) {
        holder.refreshShiChen()
    }

    override fun onViewAttachedToWindow(holder: HuangLiCardShiChenHolder) {
        if (holder.isItemVisible()) {
            Analytics.onEvent("tabhuangli_cardshichen_show")
        }
    }

    /**
     * The Disposable returned by subscribe is not kept, which is what the CheckResult suppression
     * covers.
     */
    @SuppressLint("CheckResult")
    class HuangLiCardShiChenHolder(itemView: View) : BaseViewHolder(itemView) {

        private val titleView = itemView.findViewById<CardTitleView>(R.id.view_card_title)
        /**
         * Shared by the card body and the title's more button. It builds a fresh Calendar on each
         * tap, so the opened screen uses the time of the tap.
         */
        private val yiJiClickListener = ClickCallback { v ->
            ShiChenActivity.launch(itemView.context, Calendar.getInstance())
            Analytics.onEvent("tabhuangli_cardshichen_click")
        }
        /**
         * Day of the last computation, or null until the first refresh runs.
         */
        private var calendar: Calendar? = null
        /**
         * Twelve views, where index i shows period i, in the same order as the texts built in
         * refreshShiChen.
         */
        private val jixiongViews: ArrayList<TextView>
        private val shichenText: TextView

        init {
            itemView.findViewById<View>(R.id.ll_shichen_yiji).setOnClickListener(ClickListenerWrapper(yiJiClickListener))
            jixiongViews = arrayListOf<TextView>(
                itemView.findViewById(R.id.huangli_jixiong_0),
                itemView.findViewById(R.id.huangli_jixiong_1),
                itemView.findViewById(R.id.huangli_jixiong_2),
                itemView.findViewById(R.id.huangli_jixiong_3),
                itemView.findViewById(R.id.huangli_jixiong_4),
                itemView.findViewById(R.id.huangli_jixiong_5),
                itemView.findViewById(R.id.huangli_jixiong_6),
                itemView.findViewById(R.id.huangli_jixiong_7),
                itemView.findViewById(R.id.huangli_jixiong_8),
                itemView.findViewById(R.id.huangli_jixiong_9),
                itemView.findViewById(R.id.huangli_jixiong_10),
                itemView.findViewById(R.id.huangli_jixiong_11),
            )
            shichenText = itemView.findViewById<TextView>(R.id.tv_shichen)
        }

        fun refreshShiChen() {
            // Skips the whole refresh when the stored day matches today, so within one day the
            // texts and the highlighted period stay as first computed.
            if (CalendarUtils.isSameDay(
                    calendar,
                    Calendar.getInstance()
                )
            ) {
                return
            }
            // Placeholder title shown while the computation runs. It stays if the computed day
            // value is blank.
            titleView.setTitleText("今日时辰吉凶")
            titleView.setMoreButton("查看详情", yiJiClickListener)
            Single.create { emitter: SingleEmitter<HuangLiInfo> ->
                val calendar = Calendar.getInstance()
                // Stored before the work finishes, so a computation that fails still counts as
                // done for this day and is not retried until the date changes.
                this@HuangLiCardShiChenHolder.calendar = calendar
                val julianDay =
                    LunarCalendar.julianDay(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])
                val info = HuangLiInfo()
                info.setDayGanZhi(LunarCalendar.yearGanzhi(julianDay))
                // For example, 23:xx gives (23+1)/2%12 = 0, 00:xx gives 0, 01:xx gives 1 and 13:xx
                // gives 7. The value is -1 only when isSameDay reports that the day changed
                // between the two clock reads.
                val shichenIndex: Int
                // each shichen covers two hours, starting at 23:00 with index 0
                shichenIndex = if (CalendarUtils.isSameDay(
                        calendar, Calendar.getInstance()
                    )
                ) {
                    (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) / 2 % 12
                } else {
                    -1
                }
                info.setCurrentShiChenIndex(shichenIndex)
                val shichen = arrayOfNulls<String>(12)
                val jixiong = HuangLiDayUtils.getShiChenJiXiong(julianDay)
                var shichenJiXiong: String? = null
                for (i in 0..11) {
                    // The hour passed is i * 2, an even hour inside period i; for example, i = 0
                    // passes hour 0, inside the 23:00–01:00 period. Each text is stem, newline,
                    // branch, newline, then the jixiong entry for that period.
                    val gzIndex = LunarCalendar.monthGanzhiIndex(julianDay, i * 2)
                    shichen[i] = LunarCalendar.yearStem(gzIndex) +
                        '\n' +
                        LunarCalendar.yearBranch(gzIndex) +
                        '\n' +
                        (jixiong?.get(i))
                    // Only the current period's stem and branch are also kept joined, for the
                    // current-period label. With index -1 the value stays null.
                    if (shichenIndex == i) {
                        shichenJiXiong = LunarCalendar.yearStem(gzIndex) + LunarCalendar.yearBranch(gzIndex)
                    }
                }
                info.setShiChenTexts(shichen)
                info.setCurrentShiChenGanZhi(shichenJiXiong)
                // Success is delivered on the main thread. An exception thrown while building the
                // info goes to the error callback, which hides the whole item.
                emitter.onSuccess(info)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { info: HuangLiInfo ->
                        setItemVisible(true)
                        val taiSui = info.getDayGanZhi()
                        val taiSuiStr = if (taiSui.isNullOrBlank()) {
                            null
                        } else taiSui
                        if (taiSuiStr != null) {
                            titleView.setTitleText("今日(${taiSuiStr}日)时辰吉凶")
                        }
                        val timeInfo = info.getShiChenTexts()
                        // The array built above has twelve entries, one per view, so indexing
                        // 0..11 matches jixiongViews.
                        if (timeInfo != null && timeInfo.isNotEmpty()) {
                            val shichenIndex = info.getCurrentShiChenIndex()
                            for (i in 0..11) {
                                jixiongViews[i].setText(timeInfo[i])
                                jixiongViews[i].setSelected(i == shichenIndex)
                            }
                            // A -1 index hides the current-period line rather than indexing
                            // SHI_CHEN_NAMES.
                            if (shichenIndex in 0..11) {
                                val shichenText =
                                    AppContextHolder.getContext().getString(
                                        R.string.current_shichen,
                                        info.getCurrentShiChenGanZhi(), HuangLiDayUtils.SHI_CHEN_NAMES[shichenIndex]
                                    )
                                this.shichenText.setText(shichenText)
                                this.shichenText.setVisibility(View.VISIBLE)
                            } else {
                                this.shichenText.setVisibility(View.GONE)
                            }
                        }
                    }) { throwable: Throwable? -> setItemVisible(false) }
        }
    }
}

/*
 * Binds a card that combines today's calendar summary with a grid of life-service entries.
 * onCreateViewHolder inflates the card with the shared margins, and each LifeStyleHolder wires a
 * LifeServiceAdapter into its GridView once. onBindViewHolder hides the grid when cardItems is
 * null or empty. Otherwise it installs a throttled item click listener, loads the items and calls
 * bindDate, which fills the lunar date, the formatted date with its weekday, and the two texts
 * from getYiJiTexts, all for the current clock time. onViewAttached refreshes the grid whenever
 * the card is reattached.
 */
package com.ralrazo.home.weather.view.binder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.db.AlmanacDictionary
import appbase.AppContextHolder
import app.navigation.CalendarUtils
import app.weather.model.CardItemList
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.home.base.binder.BaseAdFeedBinder
import com.ralrazo.home.huangli.view.HuangLiTabFragment
import com.evtelix.calendar.R
import lifeservice.ui.LifeServiceAdapter
import lunar.LunarCalendar
import lunar.LunarCalendar2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import ui.adapter.ActivityAdapter
import click.ClickListenerWrapper
import click.ClickThrottle

class LifeServiceBinder : ActivityAdapter<CardItemList, LifeServiceBinder.LifeStyleHolder>() {
    /**
     * Month and day carry no leading zeros in this pattern, and Locale.getDefault() is read once,
     * when the binder is created.
     */
    val dateFormat = SimpleDateFormat("yyyy/M/d", Locale.getDefault())

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.card_weather_life_service, parent, false)
        view.setBackgroundResource(R.drawable.card_corner_bg)
        view.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = BaseAdFeedBinder.spacing.margin
            rightMargin = BaseAdFeedBinder.spacing.margin
        }
        return LifeStyleHolder(view)
    }

    /**
     * 根据日期构建宜忌文本
     */
    fun getYiJiTexts(calendar: Calendar): Array<String> {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val imp: Int = LunarCalendar.monthOrdinal(
            year,  // 年
            month,  // 月
            day,  // 日
        )
        val julianDay: Int = LunarCalendar.julianDay(year, month, day)
        // Two lookup indices are derived from the day number. For example, julianDay 100 with imp
        // 5 gives (5 - 2) % 12 = 3, then (100 - 3) % 12 = 1 for dizhi, and 100 % 60 = 40 for
        // ganzhi.
        val dizhi: Int = (julianDay - (imp - 2) % 12) % 12
        val ganzhi: Int = julianDay % 60
        val yiArr: Array<String>? =
            AlmanacDictionary.queryYiJi(AppContextHolder.appContext(), dizhi, ganzhi)
        // Always returns exactly two strings. These are fixed placeholders when the query yields
        // null or fewer than two entries; otherwise they are the firstWords results for the first
        // two entries.
        if (yiArr == null || yiArr.size < 2) return arrayOf("无","无")
        return arrayOf(AlmanacDictionary.firstWords(yiArr[0], -1), AlmanacDictionary.firstWords(yiArr[1], -1))
    }

    /**
     * 绑定日历数据
     */
    @SuppressLint("SetTextI18n")
    fun bindDate(holder: LifeStyleHolder) {
        // Uses the current time rather than anything from the bound item, so the card shows today
        // whenever it is rebound.
        val calendar = Calendar.getInstance()
        holder.lunarDateView.text =  LunarCalendar.formatLunarDate(LunarCalendar2.toLunarArray(calendar))
        holder.dateView.text = dateFormat.format(calendar.getTime()) + " " + CalendarUtils.formatWeek(
            calendar, 1
        )
        val yiJiTexts = getYiJiTexts(calendar)
        // getYiJiTexts always returns two entries, so this check always passes.
        if (yiJiTexts.size == 2) {
            holder.yiView.text = yiJiTexts[0]
            holder.jiView.text = yiJiTexts[1]
        }
        // The listener captures this calendar, so a click opens HuangLiTabFragment.openHuangLi for
        // the moment of the last bind.
        holder.lunarLayout.setOnClickListener(ClickListenerWrapper {
            HuangLiTabFragment.openHuangLi(holder.lunarLayout.context, calendar)
        })
    }

    override fun onBindViewHolder(holder: LifeStyleHolder, position: Int, item: CardItemList) {
        // With no cardItems, the grid is hidden and bindDate is skipped, so the date views keep
        // their earlier text.
        if (item.cardItems.isNullOrEmpty()) {
            holder.gridView.visibility = View.GONE
        } else {
            holder.gridView.visibility = View.VISIBLE
            // The listener is replaced on every bind so that index maps into the items set below.
            // Clicks for which ClickThrottle.isThrottled() is true are dropped, and a null item is
            // ignored.
            holder.gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, index, id ->
                if (ClickThrottle.isThrottled()) {
                    return@OnItemClickListener
                }
                holder.gridAdapter.getItem(index)?.onClick(holder.itemView.context)
            }
            holder.gridAdapter.setItems(item.cardItems)
            bindDate(holder)
        }
    }

    override fun onViewAttached(holder: LifeStyleHolder) {
        // Rebinds the grid cells every time the card comes back on screen.
        holder.gridAdapter.notifyDataSetChanged()
    }



    class LifeStyleHolder(itemView: View) : BaseViewHolder(itemView) {
        val lunarLayout: LinearLayout = itemView.findViewById(R.id.layout_lunar)
        val lunarDateView: TextView = itemView.findViewById(R.id.tv_lunar_date)
        val dateView: TextView = itemView.findViewById(R.id.tv_date)
        val yiView: TextView = itemView.findViewById(R.id.tv_yi)
        val jiView: TextView = itemView.findViewById(R.id.tv_ji)
        val gridView: GridView = itemView.findViewById(R.id.weather_life_style_grid_view)
        /**
         * Created with the item view's context and set on the grid in init, once per holder.
         */
        val gridAdapter = LifeServiceAdapter(itemView.context)
        init {
            gridView.adapter = gridAdapter
        }
    }
}

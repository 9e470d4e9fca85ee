/*
 * Binds an almanac card in the calendar list: the item's date drives both the almanac view and the
 * weather view, and a tap on the almanac view opens the almanac tab for that date unless the date
 * falls before the supported range. When the preference allows, a prayer ad is picked and shown
 * with its divider; otherwise both are hidden. A partial update that carries the refresh payload
 * rebinds only the date, and any other payload list falls back to the full bind. pickAd derives
 * two indices from today's date, reads the first almanac entry for them, and matches ad keys
 * against it.
 */
package com.ralrazo.home.calendar.view.binder

import ui.adapter.ActivityAdapter
import analytics.Analytics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import appbase.AppContextHolder
import app.ui.permission.SuperClickWrapper
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.home.calendar.view.view.AdPrayView
import com.ralrazo.home.calendar.view.view.HuangLiView
import com.ralrazo.home.calendar.view.view.WeatherView
import com.ralrazo.home.huangli.view.HuangLiTabFragment
import com.ralrazo.http.entity.ad.AdPray
import com.evtelix.calendar.R
import app.calendar.db.AlmanacDictionary
import lunar.LunarCalendar
import calendar.model.AlmanacCalendarHolder
import app.navigation.CalendarUtils
import app.prefs.CalendarPrefs
import app.util2.ToastUtils
import java.util.Calendar

class CardHuangLiBinder : ActivityAdapter<AlmanacCalendarHolder, CardHuangLiBinder.CardHuangLiHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return CardHuangLiHolder(inflater.inflate(R.layout.card_huangli, parent, false))
    }

    override fun onBindViewHolder(holder: CardHuangLiHolder, i: Int, item: AlmanacCalendarHolder) {
        bindCalendar(holder, item.calendar)

        val huangLiView = holder.huangLiView
        huangLiView.setOnClickListener(SuperClickWrapper { v ->
            // dates before 1901-02-19 are outside the supported range
            val startCalendar = CalendarUtils.now()
            // Calendar months are zero-based, so 1 here is February.
            startCalendar.set(1901, 1, 19)
            if (item.calendar?.before(startCalendar) == true) {
                ToastUtils.show(R.string.valid_date_range)
                return@SuperClickWrapper
            }
            HuangLiTabFragment.openHuangLi(huangLiView.context, item.calendar)
            Analytics.track("tabcalendar_cardhuangli_click")
        })

        val adPrayView = holder.adPrayView
        if (CalendarPrefs.isHuangliAdPrayEnabled()) {
            // pickAd works from today's date, not from item.calendar, so every bound date is
            // offered the same ad choice.
            val adPray = pickAd(item.almanac?.adPrayList?.data)
            if (adPray != null) {
                adPrayView.setData(adPray)
                holder.dividerView.visibility = View.VISIBLE
            } else {
                // Without a matching ad, the ad view and the divider above it are hidden together,
                // so no stray divider is left.
                adPrayView.visibility = View.GONE
                holder.dividerView.visibility = View.GONE
            }
        } else {
            adPrayView.visibility = View.GONE
            holder.dividerView.visibility = View.GONE
        }
    }

    /**
     * A refresh payload only swaps the date on the almanac and weather views, leaving the click
     * listener and ad as already bound.
     */
    override fun onBindViewHolder(holder: CardHuangLiHolder, i: Int, item: AlmanacCalendarHolder, payloads: List<Any>) {
        if (hasRefreshPayload(payloads)) {
            bindCalendar(holder, item.calendar)
        } else {
            onBindViewHolder(holder, i, item)
        }
    }

    fun bindCalendar(holder: CardHuangLiHolder, calendar: Calendar?) {
        holder.huangLiView.bindCalendar(calendar)
        holder.weatherView.setDate(calendar)
    }

    class CardHuangLiHolder(itemView: View) : BaseViewHolder(itemView) {
        val huangLiView: HuangLiView = itemView.findViewById(R.id.huangli_view)
        val weatherView: WeatherView = itemView.findViewById(R.id.weather_view)
        val dividerView: View = itemView.findViewById(R.id.view_divider)
        val adPrayView: AdPrayView = itemView.findViewById<AdPrayView>(R.id.ad_pray_view).apply {
            from = 1
        }
    }

    companion object {
        /**
         * Compared with == against each payload, so only a boxed Int 1 matches; a Long 1L or any
         * other object does not.
         */
        private const val PAYLOAD_REFRESH_CALENDAR = 1

        // Picks the ad whose key occurs in today's first almanac entry, else the one keyed "默认".
        fun pickAd(ads: List<AdPray?>?): AdPray? {
            if (ads.isNullOrEmpty()) return null

            val calendar = Calendar.getInstance()
            val y = calendar.get(Calendar.YEAR)
            val m = calendar.get(Calendar.MONTH)
            val d = calendar.get(Calendar.DAY_OF_MONTH)
            val z = LunarCalendar.monthOrdinal(y, m, d)
            val cjd = LunarCalendar.julianDay(y, m, d)
            // Worked example: with cjd = 100 and z = 5, (5 - 2) % 12 = 3, so branchIndex = 97 % 12
            // = 1, and ganzhiIndex = 100 % 60 = 40.
            val branchIndex = (cjd - (z - 2) % 12) % 12
            val ganzhiIndex = cjd % 60

            val gods = AlmanacDictionary.queryYiJi(AppContextHolder.get(), branchIndex, ganzhiIndex)
            val god = if (!gods.isNullOrEmpty()) gods[0] else null
            // A null, empty or blank lookup returns null even when a default ad exists, so no ad
            // shows that day.
            if (god.isNullOrBlank()) return null

            var defaultAd: AdPray? = null
            // The return inside forEach leaves pickAd itself, so the first valid keyed ad in list
            // order whose key appears in the entry wins. If several "默认" ads come before any
            // match, the last one is kept. Example: ads ["默认", "x"] with entry "xyz" returns the
            // "x" ad; with entry "abc" it returns the default.
            ads.forEach { item ->
                if (item?.isValid == true) {
                    val key = item.key
                    if (!key.isNullOrBlank()) {
                        if ("默认" == key) {
                            defaultAd = item
                        } else if (god.contains(key)) {
                            return item
                        }
                    }
                }
            }
            return defaultAd
        }

        fun hasRefreshPayload(payloads: List<Any>): Boolean {
            for (payload in payloads) {
                if (PAYLOAD_REFRESH_CALENDAR == payload) {
                    return true
                }
            }
            return false
        }
    }
}

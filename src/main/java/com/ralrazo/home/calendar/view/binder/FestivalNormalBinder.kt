/*
 * Binds an ordinary festival row with its name, date, countdown and a round icon. Tapping the row
 * opens that festival's detail screen. The date and countdown follow the same rules as
 * FestivalHeaderBinder, except that the date pattern zero-pads the month and day. The icon comes
 * from the festival image cache and falls back to a placeholder.
 */
package com.ralrazo.home.calendar.view.binder

import analytics.Analytics
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.permission.SuperClickWrapper
import app.util2.ImageLoader
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.festival.activity.FestivalDetailActivity
import com.evtelix.huangli.view.MaskImageView
import com.evtelix.calendar.R
import calendar.model.FestivalItem
import data.lunar.HolidayCache
import lunar.LunarCalendar
import lunar.LunarCalendar2
import ui.adapter.ActivityAdapter
import java.text.SimpleDateFormat
import java.util.Locale

class FestivalNormalBinder : ActivityAdapter<FestivalItem, FestivalNormalBinder.FestivalNormalHolder>() {

    /**
     * Unlike the header's pattern, this one zero-pads; for example March 5 formats as "03月05日".
     */
    private val dateFormat = SimpleDateFormat("MM月dd日", Locale.getDefault())

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_solar_term, parent, false)
        return FestivalNormalHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FestivalNormalHolder, position: Int, item: FestivalItem) {
        val festival = item.festival

        holder.nameView.text = festival.name

        val calendar = festival.calendar
        if (calendar != null) {
            val lunarCalendar = LunarCalendar2.fromCalendar(calendar)
            val lunarDateStr = LunarCalendar.formatLunarDate(lunarCalendar)
            // Adds "  农历" plus the lunar date only when the formatted lunar string is non-blank.
            val dateStr =
                dateFormat.format(calendar.time) + if (!lunarDateStr.isNullOrBlank()) "  农历" + lunarDateStr else ""
            holder.dateView.text = dateStr
        } else {
            holder.dateView.text = ""
        }

        val daysLeft = festival.daysLeft
        // Negative values show nothing; 0 gives "今天", 1 gives "明天", and for example 3 gives "3天后".
        val leftStr = if (daysLeft < 0) "" else when (daysLeft) {
            0L -> "今天"
            1L -> "明天"
            else -> "$daysLeft" + "天后"
        }
        holder.leftDaysView.text = leftStr

        val image = HolidayCache.getFestivalImage(festival.festivalId)
        // With a cached image the icon URL is loaded with the circle placeholder; without one the
        // placeholder is set directly, so a reused row never keeps another festival's icon.
        if (image != null) {
            ImageLoader.loadPlaceholder(
                holder.iconView.context,
                image.iconUrl,
                holder.iconView,
                R.drawable.ic_circle_placeholder
            )
        } else {
            holder.iconView.setImageResource(R.drawable.ic_circle_placeholder)
        }

        // The whole row is the click target, and the click captures this bind's item.
        holder.itemView.setOnClickListener(
            SuperClickWrapper { v ->
                onItemClick(item, v)
            }
        )
    }

    class FestivalNormalHolder(view: View) : BaseViewHolder(view) {
        val iconView: MaskImageView = view.findViewById(R.id.iv_icon)
        val nameView: TextView = view.findViewById(R.id.tv_name)
        val dateView: TextView = view.findViewById(R.id.tv_date)
        val leftDaysView: TextView = view.findViewById(R.id.tv_left_days)

        init {
            // Turns on the icon's color mask with the state list from MaskImageView, once per
            // holder.
            iconView.run {
                setColorMaskEnable(true)
                setColorStateList(MaskImageView.createColorStateList())
            }
        }
    }

    companion object {
        /**
         * Passes the festival's calendar, name and id to the detail screen, and logs the same
         * click event as the header entry.
         */
        private fun onItemClick(item: FestivalItem, v: View) {
            val festival = item.festival
            FestivalDetailActivity.start(
                v.context, festival.calendar, festival.name, festival.festivalId
            )
            Analytics.logEvent("tabcalendar_cardfestival_click")
        }
    }
}

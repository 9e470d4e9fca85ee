/*
 * Binds the leading festival entry of a festival list. It shows the festival's name, its solar
 * date with an optional lunar date, a countdown, a banner image rounded only at the top, and a
 * short description. The description is fetched on a background thread after onBindViewHolder
 * returns. The holder's descView tag holds the id of the festival currently bound, so a result
 * that arrives after the holder has been rebound to another festival is discarded. Tapping the
 * header opens the festival's detail screen, tapping more opens the gather screen, and attaching a
 * visible holder logs a show event.
 */
package com.ralrazo.home.calendar.view.binder

import analytics.Analytics
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ThemeUtils
import app.ui.permission.SuperClickWrapper
import app.util.getOrNull
import app.util.toSpannedHtml
import app.util2.DensityUtils
import com.base.util.multitype.BaseViewHolder
import com.bumptech.glide.Glide
import com.ralrazo.database.entity.FestivalDetailEntity
import com.ralrazo.festival.activity.FestivalDetailActivity
import com.ralrazo.festival.activity.FestivalGatherActivity
import com.evtelix.huangli.view.MaskImageView
import com.evtelix.calendar.R
import calendar.model.FestivalItem
import calendar.CalendarDay
import data.lunar.FestivalDetailStore
import data.lunar.HolidayCache
import lunar.LunarCalendar
import lunar.LunarCalendar2
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import ui.adapter.ActivityAdapter
import app.thread.ThreadUtils
import java.text.SimpleDateFormat
import java.util.Locale

class FestivalHeaderBinder : ActivityAdapter<FestivalItem, FestivalHeaderBinder.FestivalHeaderHolder>() {

    /**
     * One formatter per binder instance, without leading zeros; for example March 5 formats as
     * "3月5日".
     */
    private val dateFormat = SimpleDateFormat("M月d日", Locale.getDefault())

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_card_festival_header, parent, false)
        return FestivalHeaderHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FestivalHeaderHolder, position: Int, item: FestivalItem) {
        val festival = item.festival

        holder.nameView.text = festival.name

        val calendar = festival.calendar
        if (calendar != null) {
            val lunarCalendar = LunarCalendar2.fromCalendar(calendar)
            val lunarDateStr = LunarCalendar.formatLunarDate(lunarCalendar)
            // The lunar part, prefixed by two spaces and "农历", is added only when the formatted
            // lunar string is non-blank; a festival with no calendar gets an empty date.
            val dateStr =
                dateFormat.format(calendar.time) + if (!lunarDateStr.isNullOrBlank()) "  农历" + lunarDateStr else ""
            holder.dateView.text = dateStr
        } else {
            holder.dateView.text = ""
        }

        val daysLeft = festival.daysLeft
        // The negative check comes first so that past festivals show nothing; 0 gives "今天", 1
        // gives "明天", and for example 12 gives "12天后".
        val leftStr = if (daysLeft < 0) "" else when (daysLeft) {
            0L -> "今天"
            1L -> "明天"
            else -> "$daysLeft" + "天后"
        }
        holder.leftDaysView.text = leftStr

        val image = HolidayCache.getFestivalImage(festival.festivalId)
        // When no cached image exists for the festival, the image view is left as the holder last
        // had it.
        if (image != null) {
            // The radius is applied to the top-left and top-right corners only, with the bottom
            // corners at 0, after a center crop.
            val radius = DensityUtils.dp(6f)
            // Any exception raised while starting the Glide load is caught, so the rest of the
            // bind still runs.
            try {
                Glide.with(holder.imageView.context)
                    .load(image.imgUrl)
                    .transform(CenterCrop(), GranularRoundedCorners(radius.toFloat(), radius.toFloat(), 0f, 0f))
                    .into(holder.imageView)
            } catch (e: Exception) {
                // ignore
            }
        }

        holder.moreView.setOnClickListener(
            SuperClickWrapper { v ->
                onMoreClick(v)
            }
        )

        // The click captures this bind's festival, so the detail screen receives its calendar,
        // name and id.
        holder.container.setOnClickListener(
            SuperClickWrapper { v ->
                onFestivalClick(festival, v)
            }
        )

        // The detail lookup runs in the background after this bind has returned.
        holder.descView.text = ""
        // Records which festival this bind belongs to; the main-thread step in loadDetail compares
        // against this value before writing.
        holder.descView.tag = festival.festivalId
        // The lookup runs off the main thread, and any text is posted back to the main thread.
        ThreadUtils.runInBackground { loadDetail(festival, holder) }
    }

    override fun onViewAttachedToWindow(holder: FestivalHeaderHolder) {
        // Logs only when the holder's visibility flag is set.
        if (holder.isItemVisible()) {
            Analytics.logEvent("tabcalendar_cardfestival_show")
        }
    }

    class FestivalHeaderHolder(view: View) : BaseViewHolder(view) {
        val container: View = view.findViewById(R.id.ll_header)
        val moreView: TextView = view.findViewById(R.id.tv_more)
        val imageView: MaskImageView = view.findViewById(R.id.iv_img)
        val nameView: TextView = view.findViewById(R.id.tv_name)
        val dateView: TextView = view.findViewById(R.id.tv_date)
        val leftDaysView: TextView = view.findViewById(R.id.tv_left_days)
        val descView: TextView = view.findViewById(R.id.tv_desc)

        init {
            // Turns on the image's color mask with the state list from MaskImageView.
            imageView.run {
                setColorMaskEnable(true)
                setColorStateList(MaskImageView.createColorStateList())
            }

            val arrowIv: ImageView = view.findViewById(R.id.iv_arrow_right)
            // The right arrow takes its drawable from ThemeUtils when the holder is created.
            arrowIv.setImageDrawable(ThemeUtils.fortuneArrowSelector())
        }
    }

    companion object {

        private fun onMoreClick(v: View) {
            // Opens the gather screen with the same argument that FestivalMoreBinder passes.
            FestivalGatherActivity.start(v.context, 1)
            Analytics.logEvent("tabcalendar_cardfestival_more_click")
        }

        private fun onFestivalClick(festival: CalendarDay, v: View) {
            FestivalDetailActivity.start(v.context, festival.calendar, festival.name, festival.festivalId)

            Analytics.logEvent("tabcalendar_cardfestival_click")
        }

        private fun loadDetail(festival: CalendarDay, holder: FestivalHeaderHolder) {
            // With no stored detail or no first display card, descView stays empty.
            val detail = FestivalDetailStore.getFestivalDetail(festival.festivalId) ?: return
            // Only the first display card is used, and the view update is moved to the main
            // thread.
            detail.displayCardList.getOrNull(0)?.let {
                ThreadUtils.runOnMainThread {
                    // If the holder has been rebound to a different festival in the meantime, the
                    // tag no longer matches and the result is dropped.
                    if (holder.descView.tag == festival.festivalId) setDetailText(it, holder)
                }
            }
        }

        private fun setDetailText(
            displayCard: FestivalDetailEntity.DisplayCard, holder: FestivalHeaderHolder
        ) {
            var detail = displayCard.detail?.trim()
            // Trimmed text longer than 80 characters keeps only its first 80; for example 100
            // characters become 80.
            if (detail != null && detail.length > 80) {
                detail = detail.substring(0, 80)
            }
            runCatching {
                // Collapses each doubled line break into a single one before the text is converted
                // to HTML.
                detail = detail?.replace("<br/><br/>", "<br/>")
            }
            holder.descView.text = detail.toSpannedHtml()
        }
    }
}

/*
 * Binds a CalendarTabEntity.DailyTips entry to an inflated daily-tips card with a title bar, a
 * numbered heading and up to four content lines. The card is hidden when there is no tip content.
 * Otherwise the title bar's more button and a whole-card click are wired only when their links are
 * non-blank; both open a web view, record a user action and send an analytics event. The heading
 * turns the tip number string into Chinese numerals through toChineseNumber. A show event is
 * tracked on attach, but only for visible cards.
 */
package com.ralrazo.home.calendar.view.binder

import ui.adapter.ActivityAdapter
import analytics.Analytics
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.permission.SuperClickWrapper
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.http.entity.tab.CalendarTabEntity
import com.evtelix.huangli.view.CardTitleView
import com.evtelix.calendar.R
import app.navigation.LinkRouter
import app.prefs.LocalPushPrefs
import app.util.sizeOrZero
import app.util.getOrNull

class CardDailyTipsBinder : ActivityAdapter<CalendarTabEntity.DailyTips, CardDailyTipsBinder.CardDailyTipsHolder>() {

    /**
     * Uses the same user-action code 6 as onLinkClick, so the more button and a card tap record
     * the same action and differ only in the analytics event.
     */
    private fun onMoreClick(item: CalendarTabEntity.DailyTips, view: View) {
        LinkRouter.openWebView(view.context, "", item.moreLink)

        LocalPushPrefs.recordUserAction(6)

        Analytics.track("tabcalendar_carddailytips_more_click")
    }

    private fun onLinkClick(item: String, view: View) {
        LinkRouter.openWebView(view.context, "", item)

        LocalPushPrefs.recordUserAction(6)

        Analytics.track("tabcalendar_carddailytips_click")
    }

    class CardDailyTipsHolder(itemView: View) : BaseViewHolder(itemView) {
        val cardTitleView: CardTitleView = itemView.findViewById(R.id.card_title_view)

        val titleText: TextView = itemView.findViewById(R.id.tv_daily_tips_title)
        /**
         * There are exactly four content lines, so any tip after the fourth is never displayed.
         */
        val contentViews: List<TextView> = listOf(
            itemView.findViewById(R.id.tv_daily_tips_content_1),
            itemView.findViewById(R.id.tv_daily_tips_content_2),
            itemView.findViewById(R.id.tv_daily_tips_content_3),
            itemView.findViewById(R.id.tv_daily_tips_content_4)
        )
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.card_daily_tips, parent, false)
        return CardDailyTipsHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CardDailyTipsHolder, i: Int, item: CalendarTabEntity.DailyTips) {
        // tipsContent
        val contents = item.tipsContent?.toList()
        // A null or empty tipsContent hides the whole card and skips all other binding.
        if (contents.sizeOrZero() <= 0) {
            holder.setItemVisible(false)
            return
        }

        holder.setItemVisible(true)

        holder.cardTitleView.setTitleText(item.cardTitle)

        // moreLink
        val moreLink = item.moreLink
        // A blank link clears the more button by passing nulls, so a recycled holder does not keep
        // the previous item's button.
        if (!moreLink.isNullOrBlank()) {
            holder.cardTitleView.setMoreButton(item.moreText) {
                onMoreClick(item, it)
            }
        } else {
            holder.cardTitleView.setMoreButton(null, null)
        }

        // tipsLink
        val tipsLink = item.tipsLink?.let {
            if (!it.isBlank()) {
                it
            } else {
                null
            }
        }
        // The listener is cleared first, so a recycled card whose new item has no link does not
        // keep the previous item's click handler.
        holder.itemView.setOnClickListener(null)
        tipsLink?.let {
            holder.itemView.setOnClickListener(SuperClickWrapper(View.OnClickListener {
                onLinkClick(tipsLink, it)
            }))
        }

        // For example, tipsNumber "23" gives 【第二十三签】 followed by the title; a missing or
        // non-numeric number gives 八十八.
        holder.titleText.text = "【第${toChineseNumber(item.tipsNumber)}签】 ${item.tipsTitle}"

        // Every one of the four lines is set explicitly on each bind: lines past the end of the
        // content list, or with blank text, are hidden, and the rest are shown.
        for ((index, textView) in holder.contentViews.withIndex()) {
            val contentText: String? = contents.getOrNull(index)

            if (contentText.isNullOrBlank()) {
                textView.visibility = View.GONE
                continue
            }

            textView.visibility = View.VISIBLE
            textView.text = contentText
        }
    }

    /**
     * Tracks a show only when the last bind left the card visible.
     */
    override fun onViewAttached(holder: CardDailyTipsHolder) {
        if (holder.isItemVisible()) {
            Analytics.track("tabcalendar_carddailytips_show")
        }
    }

    /**
     * Emits digits right to left, each followed by its place unit, then collapses zeros with
     * regexes. Null, non-numeric, zero or negative input returns the fixed 八十八. An Int has at most
     * ten digits, so flag stays within the twelve units. Example: 1005 first builds 一千零百零十五; the
     * first rule makes that 一千零零五, and collapsing repeated 零 gives 一千零五.
     */
    fun toChineseNumber(num: String?): String {
        val NUM = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
        val UNIT = arrayOf(
            "", "十", "百", "千",
            "万", "十", "百", "千",
            "亿", "十", "百", "千"
        )
        // toIntOrNull yields null for text that is not an integer or does not fit in an Int, which
        // becomes 0 and leads to the default.
        var int = num?.toIntOrNull() ?: 0
        if (int <= 0) {
            return "八十八"
        }

        val chinese = StringBuilder()
        var flag = 0
        try {
            while (int > 0) {
                chinese.insert(0, NUM[int % 10] + UNIT[flag])
                int /= 10
                flag++
            }

            var str = chinese.toString()
            // Drops the unit that follows a zero digit, so 零百 becomes 零.
            str = Regex("零[千百十]").replace(str, "零")
            str = Regex("零+万").replace(str, "万")
            str = Regex("零+亿").replace(str, "亿")
            // When every digit of the 万 group is zero, the earlier rules leave 亿 directly followed
            // by 万. This rule turns that into 亿零, and later rules trim the trailing 零, so
            // 100000000 ends as 一亿.
            str = Regex("亿万").replace(str, "亿零")
            str = Regex("零+").replace(str, "零")
            // Removes a trailing zero; for example, 20 is built as 二十零 and ends as 二十.
            str = Regex("零$").replace(str, "")
            // Drops the leading 一 for 10 to 19, so 一十 becomes 十 and 一十二 becomes 十二.
            str = Regex("^一十(.?)$").replace(str, "十$1")

            return str
        } catch (throwable: Exception) {
            return "八十八"
        }
    }
}

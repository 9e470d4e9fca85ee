/*
 * Shared binding for the fortune page's image-and-text ad slot, used by holders whose itemView
 * contains that slot. The views are looked up once and kept as nullable references, and every
 * later access uses safe calls, so a layout without some of these ids does not crash. bind hides
 * the container for a null or invalid ad. For a valid ad it loads the icon, sets each text field
 * or hides it when that field is blank, installs a click listener and logs a show event.
 */
package com.ralrazo.home.fortune.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.toSpannedHtml
import app.util2.ImageLoader
import analytics.Analytics
import com.ralrazo.http.entity.tab.fortune.FortuneAd
import com.evtelix.calendar.R
import strings.StringUtils
import click.ClickListenerWrapper

/*
 * 运势页图文广告位的公共绑定逻辑
 */
abstract class FortuneBaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The lookups can return null for ids the inflated layout lacks, so the fields are nullable.
     */
    private var adContainer: View?
    private var icon: ImageView?
    private var title: TextView?
    private var desc: TextView?
    private var tips: TextView?
    
    init {
        adContainer = itemView.findViewById(R.id.ll_fortune_ad)
        icon = itemView.findViewById(R.id.iv_icon)
        title = itemView.findViewById(R.id.tv_title)
        desc = itemView.findViewById(R.id.tv_desc)
        tips = itemView.findViewById(R.id.tv_tips)
    }
    
    fun bind(ad: FortuneAd?) {
        // An ad that reports itself not valid is treated the same as no ad.
        if (ad == null || !ad.isValid) {
            adContainer?.visibility = View.GONE
        } else {
            adContainer?.visibility = View.VISIBLE
            ImageLoader.loadInto(icon?.context, ad.imgUrl, icon)
            // Each text field is hidden on its own, so an ad with only a title still shows the
            // icon and the title.
            if (ad.title != null && !StringUtils.isBlank(ad.title)) {
                title?.text = ad.title.toSpannedHtml()
                title?.visibility = View.VISIBLE
            } else {
                title?.visibility = View.GONE
            }
            if (ad.desc != null && !StringUtils.isBlank(ad.desc)) {
                desc?.text = ad.desc
                desc?.visibility = View.VISIBLE
            } else {
                desc?.visibility = View.GONE
            }
            if (ad.btnText != null && !StringUtils.isBlank(ad.btnText)) {
                tips?.text = ad.btnText
                tips?.visibility = View.VISIBLE
            } else {
                tips?.visibility = View.GONE
            }
            
            // The listener captures the ad of this bind call and passes false as the second
            // onClick argument. Rebinding the holder replaces the listener.
            adContainer?.setOnClickListener(ClickListenerWrapper { v: View? ->
                ad.onClick(
                    adContainer?.context,
                    false
                )
                Analytics.trackEventWithValue(
                    "tabfortune_adimgtext_click",
                    ad.statisticEvent
                )
            })
            // The show event is logged on every bind of a valid ad, so a holder that is rebound
            // while scrolling logs it again.
            Analytics.trackEventWithValue("tabfortune_adimgtext_show", ad.statisticEvent)
        }
    }
}

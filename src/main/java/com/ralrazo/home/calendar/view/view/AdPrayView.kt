/*
 * Binds one AdPray to a horizontal row of icon, HTML title, description and button text, and hides
 * the whole row when no ad is given. setData fills the views and replaces the click listener, so
 * clicks always act on the latest ad. The `from` field gates both the show event on attach and the
 * click path.
 */
package com.ralrazo.home.calendar.view.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.toSpannedHtml
import app.util2.ImageLoader
import analytics.Analytics
import com.ralrazo.http.entity.ad.AdPray
import com.evtelix.calendar.R
import click.ClickListenerWrapper

class AdPrayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val icon: ImageView
    private val title: TextView
    private val desc: TextView
    private val tips: TextView
    
    /**
     * Only the value 1 enables the show event, the ad's onClick action and the click event; with
     * any other value the row still takes clicks but does nothing.
     */
    var from = 1
    
    init {
        inflate(context, R.layout.view_ad_pray, this)
        setOrientation(HORIZONTAL)
        setBackgroundResource(R.drawable.bg_gray_selector)
        icon = findViewById(R.id.iv_icon)
        title = findViewById(R.id.tv_title)
        desc = findViewById(R.id.tv_desc)
        tips = findViewById(R.id.tv_tips)
    }
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Visibility is read once at attach time, so a row hidden by setData(null) before
        // attaching logs no show, and a later setData does not log one either.
        if (visibility == VISIBLE && from == 1) {
            Analytics.trackEvent("tabcalendar_cardhuangli_adpray_show")
        }
    }
    
    fun setData(pray: AdPray?) {
        if (pray == null) {
            visibility = GONE
            return
        }
        
        visibility = VISIBLE
        
        ImageLoader.loadInto(getContext(), pray!!.imgUrl, icon)
        
        // Only the title goes through toSpannedHtml; description and button text are set as plain
        // strings.
        title.text = pray!!.title.toSpannedHtml()
        desc.text = pray!!.desc
        tips.text = pray!!.button
        
        setOnClickListener(ClickListenerWrapper { handleClick(pray) })
    }
    
    private fun handleClick(pray: AdPray) {
        if (from == 1) {
            pray.onClick(getContext())
            Analytics.trackEvent("tabcalendar_cardhuangli_adpray_click")
        }
    }
}

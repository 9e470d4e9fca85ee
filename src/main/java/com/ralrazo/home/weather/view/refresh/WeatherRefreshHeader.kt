/*
 * Supplies the header view and heights to RefreshLayout, and changes the header's one line of text
 * as the pull moves through its phases. The pull text shows at the start and after completion, the
 * release text while the trigger is passed, and the refreshing text after release. The trigger
 * height and the hold height are both 48dp.
 */
package com.ralrazo.home.weather.view.refresh

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util2.DensityUtils
import com.evtelix.calendar.R
import com.evtelix.huangli.view.RefreshLayout

/**
 * The weather tab's pull-to-refresh header: one line of text above the list that tells the user
 * to pull, to release, or that the weather is being refreshed.
 */
class WeatherRefreshHeader(private val context: Context) : RefreshLayout.RefreshIndicator {
    /**
     * Null until createView runs, so before then the callbacks' ?. calls do nothing.
     */
    private var textView: TextView? = null

    override fun createView(container: ViewGroup): View {
        val view = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(0xFFFFFFFF.toInt())
            textSize = 13f
            setText(R.string.weather_pull_to_refresh)
        }
        // The view fills the width and is added at the hold height.
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHoldHeight()))
        textView = view
        return view
    }

    override fun onStartPull() {
        textView?.setText(R.string.weather_pull_to_refresh)
    }

    override fun onPullProgress(offset: Int) {
    }

    override fun onTriggerChanged(triggered: Boolean) {
        textView?.setText(if (triggered) R.string.weather_release_to_refresh else R.string.weather_pull_to_refresh)
    }

    override fun onRelease() {
        textView?.setText(R.string.weather_refreshing)
    }

    override fun onComplete() {
        textView?.setText(R.string.weather_pull_to_refresh)
    }

    /**
     * A pull can stretch the header to 120dp, well beyond the 48dp trigger.
     */
    override fun getMaxHeight(): Int = DensityUtils.dpToPx(120f)

    override fun getTriggerHeight(): Int = getHoldHeight()

    override fun getHoldHeight(): Int = DensityUtils.dpToPx(48f)
}

/*
 * Shows a single banner image on the calendar tab when the tab data carries a valid banner entry,
 * and hides the whole view otherwise. setData makes the banner visible before the image loads and
 * starts the load with a listener that hides it again on failure. It also sets a click handler
 * that passes the click to the banner data and logs an event. The flag kept by setVisible is read
 * on attach to send a show event.
 */
package calendar.card

import analytics.Analytics
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.util2.DensityUtils
import app.util2.ImageLoader
import click.ClickListenerWrapper
import com.ralrazo.http.entity.tab.CalendarTabEntity
import com.evtelix.calendar.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * 日历页广告banner
 */
class AdBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Mirrors the last setVisible call; onAttachedToWindow reads it.
     */
    private var visible = false

    private val imageView: ImageView = ImageView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(
            DensityUtils.dpToPx(8f),
            DensityUtils.dpToPx(4f),
            DensityUtils.dpToPx(8f),
            DensityUtils.dpToPx(8f)
        )
        // With WRAP_CONTENT height, adjustViewBounds lets the view's height follow the image's
        // aspect ratio.
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.FIT_XY
        visibility = View.GONE
    }

    init {
        setBackgroundResource(R.color.weekview_bg_color)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(imageView)
        setVisible(false)
    }

    /**
     * Keeps the flag, this view and the image in step; hidden means GONE, so the banner takes no
     * space.
     */
    private fun setVisible(flag: Boolean) {
        visible = flag
        visibility = if (flag) View.VISIBLE else View.GONE
        imageView.visibility = if (flag) View.VISIBLE else View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Logs only if the banner was already visible at attach time; a banner shown later while
        // attached is not logged here.
        if (visible) {
            Analytics.track("tabcalendar_calendar_adbanner_show")
        }
    }

    fun setData(data: CalendarTabEntity?) {
        val adEntry = data?.cardCalendar?.adCalendarBanner

        val adData = adEntry?.data
        // A null at any step of the chain, or data that is not valid, takes the else branch and
        // hides the banner.
        if (adData != null && adData.isValid) {
            // Shown before the image arrives; onLoadFailed hides it again if the load fails.
            setVisible(true)
            try {
                ImageLoader.loadWithListener(imageView.context, adData.imgUrl, imageView, object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        setVisible(false)
                        return false
                    }

                })
            } catch (ignored: Exception) {

            }

            // Replaces the handler from any earlier call, so the click always uses the latest
            // banner data.
            imageView.setOnClickListener(ClickListenerWrapper {
                adData.onClick(it.context, false)
                Analytics.track("tabcalendar_calendar_adbanner_click")
            })
        } else {
            setVisible(false)
        }
    }
}

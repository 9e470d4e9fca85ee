/*
 * A vertical LinearLayout that shows one remote ad image with a close button above it, separated
 * by a gap view. bindAd loads the image with Glide. In normal mode it reveals the close button and
 * gap only after the image arrives. It logs analytics events and forwards present, fail, click and
 * close to the callback. onLayout records the view's real size and calls updateLayout, which
 * resizes the three children to fit. When bindAd calls updateLayout before any size is known, it
 * does nothing.
 */
package com.evtelix.adsdk.adinteractive.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import core.base.ad.R
import core.base.ad.interactive.callback.AdCallback
import core.base.ad.error.ErrorMessages
import analytics.Analytics
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evtelix.adsdk.entity.AdPrivate
import com.evtelix.adsdk.util.UrlUtil
import kotlin.jvm.JvmOverloads
import click.ClickCallback
import click.ClickListenerWrapper
import app.util2.DensityUtils

class AdInteractiveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set by bindAd. In compact mode the close button and gap are GONE and the image is a centred
     * square.
     */
    private var compactLayout = false

    /**
     * Default sizes in pixels (15, 8 and 50 dp). totalHeight, the unscaled column height (73 dp),
     * is the denominator for the height scale in updateLayout.
     */
    private var closeSize = DensityUtils.dp2px(15f)
    private var gapHeight = DensityUtils.dp2px(8f)
    private var imageSize = DensityUtils.dp2px(50f)
    private var totalHeight = imageSize + gapHeight + closeSize

    /**
     * -1 means not laid out yet. onLayout only ever stores positive values here.
     */
    private var viewWidth = -1
    private var viewHeight = -1

    /**
     * Starts INVISIBLE so it keeps its space but stays hidden until the image has loaded.
     */
    private val closeButton: ImageView = ImageView(context).apply {
        // Wrapped as MarginLayoutParams so the `as? MarginLayoutParams` casts in updateLayout
        // succeed and margins can be set.
        layoutParams = MarginLayoutParams(LayoutParams(closeSize, closeSize))
        setImageResource(R.drawable.adsdk_close)
        visibility = INVISIBLE
    }
    private val divider: View = View(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT, gapHeight)
    }
    private val adImage: ImageView = ImageView(context).apply {
        layoutParams = MarginLayoutParams(LayoutParams(imageSize, imageSize))
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /**
     * Children are added in top-to-bottom order (close, gap, image), and gravity pins the column
     * to the top-right corner.
     */
    init {
        layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        gravity = Gravity.RIGHT or Gravity.TOP
        orientation = VERTICAL
        addView(closeButton)
        addView(divider)
        addView(adImage)
    }

    private fun updateLayout() {
        // Returns until onLayout has stored a size, so an early call from bindAd does nothing.
        if (viewWidth <= 0 && viewHeight <= 0) return
        if (compactLayout) {
            // Example: a 300x200 view gives side 200, topMargin 0 and rightMargin 50, which
            // centres the square against the right gravity.
            val side = minOf(viewWidth, viewHeight)
            adImage.layoutParams = (adImage.layoutParams as? MarginLayoutParams)?.apply {
                width = side
                height = side
                topMargin = (viewHeight - side) / 2
                rightMargin = (viewWidth - side) / 2
            }
        } else {
            // The scale is the smaller of the width and height ratios, capped at 1 so the column
            // never grows beyond its defaults. Example at density 3 (45, 24 and 150 px, total 219)
            // in a 300x110 view: the scale is about 0.502, the close button is 22, the gap 12, and
            // the image 110-12-22=76.
            val scale = minOf(minOf(viewWidth.toFloat() / imageSize, (viewHeight.toFloat() / totalHeight)), 1f)
            val scaledCloseSize = minOf(closeSize * scale, closeSize.toFloat()).toInt()
            val scaledGapHeight = (gapHeight * scale).toInt()
            // The image takes all the height left over, not a scaled imageSize. A 300x400 view
            // therefore gets a 300 px image, limited by the width.
            val scaledImageSize = minOf(viewHeight - scaledGapHeight - scaledCloseSize, viewWidth)
            closeButton.layoutParams = (closeButton.layoutParams as? MarginLayoutParams)?.apply {
                width = scaledCloseSize
                height = scaledCloseSize
                // Half the unused height is applied above the top child, which centres the whole
                // column vertically.
                topMargin = (viewHeight - scaledCloseSize - scaledGapHeight - scaledImageSize) / 2
                // This equals the image's right margin, so the close button's right edge lines up
                // with the image's right edge.
                rightMargin = (viewWidth - scaledImageSize) / 2
            }
            divider.layoutParams = divider.layoutParams?.apply {
                height = scaledGapHeight
            }
            adImage.layoutParams = (adImage.layoutParams as? MarginLayoutParams)?.apply {
                width = scaledImageSize
                height = scaledImageSize
                rightMargin = (viewWidth - scaledImageSize) / 2
            }
        }
    }

    /**
     * Blank events are dropped. Without a base event the prefix falls back to "adinteractive",
     * giving names such as "adinteractive_click".
     */
    private fun sendEvent(baseEvent: String?, event: String?) {
        if (event.isNullOrBlank()) return
        val realBaseEvent = if (baseEvent.isNullOrBlank()) {
            "adinteractive"
        } else {
            baseEvent
        }
        Analytics.logEvent("${realBaseEvent}$event")
    }

    fun bindAd(adId: Int, adPrivate: AdPrivate, compactLayout: Boolean, callback: AdCallback?) {
        this.compactLayout = compactLayout

        visibility = VISIBLE
        // GONE in compact mode so these views take no space. Otherwise INVISIBLE keeps the layout
        // fixed until the image shows.
        val elementVisible = if (this.compactLayout) GONE else INVISIBLE
        divider.visibility = elementVisible
        closeButton.visibility = elementVisible
        updateLayout()

        val baseEvent = adPrivate.statisticEvent
        try {
            // Both listener methods return false, so Glide still delivers the drawable (or the
            // failure) to adImage itself.
            Glide.with(context).load(adPrivate.imgUrl).listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    // Sets the view visible again, in case an earlier failure or close had set it
                    // GONE.
                    this@AdInteractiveView.visibility = VISIBLE
                    if (!this@AdInteractiveView.compactLayout) {
                        divider.visibility = VISIBLE
                        closeButton.visibility = VISIBLE
                    }
                    sendEvent(baseEvent, "_present")
                    callback?.onAdPresent()
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
                ): Boolean {
                    // The whole view is hidden on failure. The same code, 1505, is reported here
                    // and in the catch below.
                    this@AdInteractiveView.visibility = GONE
                    sendEvent(baseEvent, "_fail${ErrorMessages.getMessages()[1505]}")
                    callback?.onAdFail(1505)
                    return false
                }
            }).into(adImage)
        } catch (e: Throwable) {
            // Handles exceptions thrown synchronously while the request is being started, reported
            // the same way as a load failure.
            this@AdInteractiveView.visibility = GONE
            sendEvent(baseEvent, "_fail${ErrorMessages.getMessages()[1505]}")
            callback?.onAdFail(1505)
        }
        // Each bindAd call replaces the previous click handlers, so clicks always act on the most
        // recent adPrivate and callback.
        adImage.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
            override fun onClick(view: View) {
                UrlUtil.handleClick(context, adPrivate.urlType, adPrivate.url)
                sendEvent(baseEvent, "_click")
                callback?.onAdClick()
            }
        }))
        closeButton.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
            override fun onClick(view: View) {
                this@AdInteractiveView.visibility = GONE
                (this@AdInteractiveView.parent as? ViewGroup)?.removeAllViews()
                sendEvent(baseEvent, "_close")
                callback?.onAdClose()
            }
        }))
    }

    /**
     * Runs after the standard layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val width = right - left
        val height = bottom - top
        if (width > 0 && height > 0) {
            // updateLayout assigns new layoutParams, which requests another layout. Acting only
            // when the size changes stops that from looping.
            if (viewWidth != width || viewHeight != height) {
                viewWidth = width
                viewHeight = height
                updateLayout()
            }
        }
    }

}

/*
 * Builds a vertical ad card made of a close icon, a spacer and a main image, and sizes those
 * children to fit the space its parent gives it. bind stores the full-size flag. It keeps the
 * close icon and spacer hidden until Glide delivers the image, and it wires click handlers that
 * route the ad, send analytics events and notify the listener. onLayout records the container's
 * width and height and calls layoutViews whenever they change, so the child sizes follow the
 * container rather than the fixed dp sizes. In full-size mode only the image shows, as a centred
 * square.
 */
package ad.card

import analytics.Analytics
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import ad.report.ErrorMessages
import app.ui.AdClickRouter
import app.util2.DensityUtils
import click.ClickListenerWrapper
import com.bumptech.glide.Glide
import com.sdk.adsdk.R
import com.sdk.adsdk.entity.AdPrivate
import com.bumptech.glide.load.engine.GlideException as LoadException
import com.bumptech.glide.request.RequestListener as LoadListener
import ad.listener.AdListener as OverlayListener
import com.bumptech.glide.load.DataSource as LoadSource
import com.bumptech.glide.request.target.Target as LoadTarget
import kotlin.math.min
import strings.StringUtils

/**
 * 广告卡片View
 */
class AdCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Top-right icon, created INVISIBLE so it keeps its slot in the layout until the image loads;
     * tapping it hides the card.
     */
    private val closeView: ImageView
    private val dividerView: View
    private val mainImageView: ImageView

    /**
     * Set on each bind and read by layoutViews to choose between the centred-square layout and the
     * compact three-part column.
     */
    private var fullSize = false

    // 尺寸
    private val smallIconSize = DensityUtils.dpToPx(15f)
    private val dividerHeight = DensityUtils.dpToPx(8f)
    private val bigIconSize = DensityUtils.dpToPx(50f)
    /**
     * Height the compact column needs at full scale, 15 + 8 + 50 dp in pixels; layoutViews divides
     * the container height by it to get the shrink factor.
     */
    private val totalHeight = bigIconSize + dividerHeight + smallIconSize

    /**
     * Both start at MATCH_PARENT, a negative constant, so layoutViews does nothing until onLayout
     * stores real pixel sizes.
     */
    private var containerWidth: Int = LayoutParams.MATCH_PARENT
    private var containerHeight: Int = LayoutParams.MATCH_PARENT

    /**
     * Children are added as close, spacer, image, so VERTICAL orientation with END|TOP gravity
     * stacks them top to bottom against the right edge.
     */
    init {
        closeView = ImageView(context).apply {
            // layoutViews casts these params to MarginLayoutParams to set top and right margins.
            layoutParams = MarginLayoutParams(LayoutParams(smallIconSize, smallIconSize))
            setImageResource(R.drawable.i)
            visibility = View.INVISIBLE
        }
        dividerView = View(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight)
        }
        mainImageView = ImageView(context).apply {
            layoutParams = MarginLayoutParams(LayoutParams(bigIconSize, bigIconSize))
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        gravity = Gravity.END or Gravity.TOP
        orientation = VERTICAL

        addView(closeView)
        addView(dividerView)
        addView(mainImageView)
    }

    /**
     * Sends nothing when action is null or empty. Otherwise the event name is stat followed by
     * action, with "adinteractive" as the prefix when stat is null or empty; for example, a null
     * stat with "_click" gives "adinteractive_click".
     */
    private fun sendStatistic(stat: String?, action: String?) {
        if (!(action == null || StringUtils.isEmpty(action))) {
            Analytics.track(
                "${if (stat != null && !StringUtils.isEmpty(stat)) stat else "adinteractive"}${action}"
            )
        }
    }

    /**
     * Returns early only when both sizes are non-positive, as before the first onLayout.
     */
    private fun layoutViews() {
        if (containerWidth <= 0 && containerHeight <= 0) {
            return
        }

        // Example for the full-size branch: a 300x200 container gives a 200 px square with
        // topMargin 0 and rightMargin 50, which centres it horizontally under END gravity.
        if (fullSize) {
            // 大图
            val size = Math.min(containerWidth, containerHeight)
            (mainImageView.layoutParams as? MarginLayoutParams)?.apply {
                width = size
                height = size
                topMargin = (containerHeight - size) / 2
                rightMargin = (containerWidth - size) / 2
            }.also {
                // Assigning the params back makes the view request a new layout, so the new size
                // takes effect.
                mainImageView.layoutParams = it
            }
        } else {
            // view 容器大小与期望尺寸比例
            val zoomRatio = min(
                containerWidth.toFloat() / bigIconSize,
                containerHeight.toFloat() / totalHeight
            )

            // Capped at 1 so the card shrinks in tight containers but never enlarges the close
            // icon or spacer past their dp sizes.
            val ratio = min(zoomRatio, 1f)

            val expectCloseSize = min(ratio * smallIconSize, smallIconSize.toFloat()).toInt()
            val adjustDividerHeight = (ratio * dividerHeight).toInt()
            // Height left for the image after the scaled close icon and spacer.
            val remainHeight = containerHeight - adjustDividerHeight - expectCloseSize

            // The image side is the remaining height, limited by the width. At density 1 (15, 8,
            // 50, total 73), a 100x146 container gives zoomRatio min(2, 2), ratio 1, close 15,
            // spacer 8, remainHeight 123 and iconSize 100.
            val iconSize = min(remainHeight, containerWidth)
            (closeView.layoutParams as? MarginLayoutParams)?.apply {
                width = expectCloseSize
                height = expectCloseSize
                // Splits the unused height above the column so the stack is vertically centred:
                // (146 - 15 - 8 - 100) / 2 = 11 px in the example. The right margin matches the
                // image's, so their right edges line up.
                topMargin =
                    (containerHeight - expectCloseSize - adjustDividerHeight - iconSize) / 2
                rightMargin = (containerWidth - iconSize) / 2
            }.also {
                closeView.layoutParams = it
            }

            (dividerView.layoutParams)?.apply {
                height = adjustDividerHeight
            }.also {
                dividerView.layoutParams = it
            }

            (mainImageView.layoutParams as? MarginLayoutParams)?.apply {
                width = iconSize
                height = iconSize
                // The image sits right under the spacer; vertical centring comes only from the
                // close icon's top margin.
                topMargin = 0
                rightMargin = (containerWidth - iconSize) / 2
            }.also {
                mainImageView.layoutParams = it
            }
        }
    }

    /**
     * @param fullSize 是否展示大尺寸
     */
    fun bind(
        id: Int,
        adPrivate: AdPrivate,
        fullSize: Boolean,
        listener: OverlayListener?
    ) {
        // Stored before layoutViews, which reads it.
        this.fullSize = fullSize

        visibility = View.VISIBLE
        // Full-size removes the close icon and spacer from the layout. Compact mode keeps their
        // space reserved but invisible until the image is ready.
        if (this.fullSize) {
            dividerView.visibility = View.GONE
            closeView.visibility = View.GONE
        } else {
            dividerView.visibility = View.INVISIBLE
            closeView.visibility = View.INVISIBLE
        }
        // Uses the last container size from onLayout; before the first layout this changes
        // nothing, and onLayout sizes the children later.
        layoutViews()

        val statisticEvent = adPrivate.statisticEvent

        // load ad image
        try {
            // On success the close icon and spacer appear in compact mode, '_present' is sent and
            // onAdPresent is called. On failure, or if starting the load throws, the whole card is
            // hidden, a '_fail' event carrying the message stored under 1505 is sent, and 1505 is
            // passed to onAdFailed.
            Glide.with(context)
                .load(adPrivate.imgUrl)
                .listener(object : LoadListener<Drawable> {
                    override fun onResourceReady(resource: Drawable, model: Any, target: LoadTarget<Drawable>?, dataSource: LoadSource, isFirstResource: Boolean): Boolean {
                        visibility = View.VISIBLE
                        if (!this@AdCardView.fullSize) {
                            dividerView.visibility = View.VISIBLE
                            closeView.visibility = View.VISIBLE
                        }
                        sendStatistic(statisticEvent, "_present")
                        listener?.onAdPresent()
                        // Returning false lets Glide go on and set the drawable into mainImageView
                        // itself.
                        return false
                    }

                    override fun onLoadFailed(e: LoadException?, model: Any?, target: LoadTarget<Drawable>, isFirstResource: Boolean): Boolean {
                        visibility = View.GONE
                        sendStatistic(statisticEvent, "_fail" + (ErrorMessages.messages[1505] as String?))
                        listener?.onAdFailed(1505)
                        return false
                    }
                }).into(mainImageView)
        } catch (ignored: Throwable) {
            visibility = View.GONE
            sendStatistic(statisticEvent, "_fail" + (ErrorMessages.messages[1505] as String?))
            listener?.onAdFailed(1505)
        }

        // set click listener
        mainImageView.setOnClickListener(ClickListenerWrapper {
            // Opens the ad from its url type and url, then reports '_click' and calls onAdClick.
            AdClickRouter.openAd(context, adPrivate.urlType, adPrivate.url)
            sendStatistic(statisticEvent, "_click")
            listener?.onAdClick()
        })

        closeView.setOnClickListener(ClickListenerWrapper {
            // Hides the card and removes every child of its parent container, which detaches this
            // card too, before reporting '_close'.
            visibility = View.GONE
            (parent as? ViewGroup)?.removeAllViews()
            sendStatistic(statisticEvent, "_close")
            listener?.onAdClose()
        })
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val newWidth = r - l
        val newHeight = b - t
        // 容器尺寸变化时重新计算子View尺寸
        if (newWidth > 0 && newHeight > 0 && (containerWidth != newWidth || containerHeight != newHeight)) {
            containerWidth = newWidth
            containerHeight = newHeight
            layoutViews()
        }
    }
}

/*
 * Builds a card header from the item_card_title layout with a title, a subtitle and a "more"
 * button. The title's and subtitle's colour, size and text come from XML attributes, and the
 * layout's views are looked up once in init. The setters afterwards change text and visibility.
 * Blank titles are ignored, blank subtitles hide the subtitle, and a null listener hides the more
 * button.
 */
package com.evtelix.huangli.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.evtelix.calendar.R
import com.evtelix.huangli.R.styleable
import click.ClickCallback
import click.ClickListenerWrapper
import app.util2.DensityUtils

class CardTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var moreView: TextView? = null

    init {
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // The layout must be inflated into this frame before the findViewById calls below can find
        // its children.
        inflate(context, R.layout.item_card_title, this)
        val typed = context.obtainStyledAttributes(attrs, styleable.CardTitleView)
        // Attributes are read by their index in the CardTitleView styleable. Colours default to
        // #333333 and #666666, and sizes default to 17sp and 14sp converted to pixels.
        val titleColor = typed.getColor(4, Color.parseColor("#333333"))
        val titleSize = typed.getDimensionPixelSize(5, DensityUtils.sp(17f))
        val title = typed.getString(3)
        val subtitleColor = typed.getColor(1, Color.parseColor("#666666"))
        val subtitleSize = typed.getDimensionPixelSize(2, DensityUtils.sp(14f))
        val subtitle = typed.getString(0)
        // The typed array is recycled once all six values are read, so it is not touched
        // afterwards.
        typed.recycle()

        titleView = findViewById(R.id.tv_card_title)
        titleView?.setTextColor(titleColor)
        // The size is already in pixels, so it is applied as COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        titleView?.text = title

        subtitleView = findViewById(R.id.tv_card_subtitle)
        subtitleView?.setTextColor(subtitleColor)
        subtitleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize.toFloat())
        subtitleView?.text = subtitle

        moreView = findViewById(R.id.tv_card_more)
    }

    /**
     * With a null listener the button is hidden whatever the text is. With a listener, blank text
     * keeps the label already in the layout.
     */
    fun setMoreButton(text: String?, listener: ClickCallback?) {
        if (listener != null) {
            if (!text.isNullOrBlank()) {
                moreView?.text = text
            }
            moreView?.setOnClickListener(ClickListenerWrapper(listener))
            moreView?.visibility = View.VISIBLE
        } else {
            moreView?.visibility = View.GONE
        }
    }

    /**
     * Blank or null text hides the subtitle and leaves the old text in place. Non-blank text sets
     * it and shows it again.
     */
    fun setSubtitleText(text: String?) {
        if (!text.isNullOrBlank()) {
            subtitleView?.text = text
            subtitleView?.visibility = View.VISIBLE
        } else {
            subtitleView?.visibility = View.GONE
        }
    }

    /**
     * A null or blank title is ignored, so the current title stays.
     */
    fun setTitleText(title: String?) {
        if (title.isNullOrBlank()) return
        titleView?.text = title
    }
}

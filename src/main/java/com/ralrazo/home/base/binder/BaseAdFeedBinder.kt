package com.ralrazo.home.base.binder

import ad.feed.AdFeedParams
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util2.DensityUtils
import com.evtelix.huangli.ad.AdFeedView
import ui.adapter.ActivityAdapter

/**
 * A feed ad row of a card list: the AdFeedParams item loads its ad into an AdFeedView card that
 * stands with the other cards' side margins. The image, video and card binders are this row under
 * the types that the lists' linkers choose by AdFeedParams.pages.
 */
open class BaseAdFeedBinder : ActivityAdapter<AdFeedParams, BaseAdFeedBinder.AdFeedViewHolder>() {

    /** The screen that shows the feed (the history-today screen sets 2). */
    var scene: Int = 0
        private set

    fun setScene(scene: Int) {
        this.scene = scene
    }

    /** The ad views this binder made; reset lets each load afresh when it binds again. */
    private val views = ArrayList<AdFeedView>()

    /** Called when a new list arrives, so the rows load new ads for it as they bind. */
    fun reset() {
        views.forEach { it.requested = false }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
        createViewHolder(parent).also { views.add(it.adFeedView) }

    override fun onBindViewHolder(holder: AdFeedViewHolder, position: Int, item: AdFeedParams) {
        bindAdView(holder, item, null, 0f)
    }

    class AdFeedViewHolder(val adFeedView: AdFeedView) : RecyclerView.ViewHolder(adFeedView)

    /** The side margin of the cards in a list. */
    class Spacing {
        val margin: Int get() = DensityUtils.dpToPx(10f)
    }

    companion object {
        @JvmField
        val spacing = Spacing()

        fun createViewHolder(parent: ViewGroup): AdFeedViewHolder {
            val view = AdFeedView(parent.context)
            view.layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = spacing.margin
                rightMargin = spacing.margin
            }
            return AdFeedViewHolder(view)
        }

        /**
         * Loads the item's ad into the holder's view; the listener hears when it shows and when the
         * user closes it. [width] is the card's width in dp, 0 for the whole row.
         */
        fun bindAdView(holder: AdFeedViewHolder, item: Any?, listener: AdFeedView.AdFeedListener?, width: Float) {
            val params = item as? AdFeedParams ?: return
            holder.adFeedView.loadAd(params.toFeedView(width), null, object : AdFeedView.FeedAdCallback {
                override fun onLoaded() {
                    listener?.onAdShown()
                }

                override fun onFailed() = Unit

                override fun onClosed() {
                    listener?.onAdClosed()
                }
            })
        }
    }
}

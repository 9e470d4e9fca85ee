/*
 * Binds an AdBannerModel into a RecyclerView row that holds a single AdBannerView. The view is
 * built in code with side margins. On each bind, the model's items are filtered down to those
 * marked valid before they reach the view. When no valid item remains, the row's vertical margins
 * are zeroed, auto-scroll is stopped and the row is marked invisible; otherwise the row is shown
 * with tight vertical margins. Each attach of the row calls resume on the banner.
 */
package com.ralrazo.home.calendar.view.binder

import ui.adapter.ActivityAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.banner.AdBannerView
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.http.entity.ad.AdBase
import calendar.model.AdBannerModel
import app.util2.DensityUtils
import app.util.sizeOrZero

/**
 * Description:Banner广告
 */
class AdBannerBinder : ActivityAdapter<AdBannerModel, AdBannerBinder.AdBannerHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        // The view is created in code rather than inflated, and its margins are set as
        // MarginLayoutParams so that onBindViewHolder can later change the top and bottom margins.
        val adBannerView = AdBannerView(parent.context).apply {
            setPadding(20)
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                val margin = DensityUtils.dpToPx(10f)
                leftMargin = margin
                rightMargin = margin
            }
        }

        return AdBannerHolder(adBannerView)
    }

    override fun onBindViewHolder(holder: AdBannerHolder, i: Int, item: AdBannerModel) {
        val adBannerView = holder.bannerView
        // A new model carries the same width and height as the item, but its list keeps only
        // entries whose isValid is true, so null entries are dropped; a null items list stays
        // null.
        val adBannerModel = item.let {
            var filterItems: ArrayList<AdBase>? = null
            val originItems: List<AdBase>? = it.items
            if (originItems != null) {
                filterItems = originItems.filterTo(ArrayList(), {
                    it?.isValid == true
                })
            }

            AdBannerModel(it.width, it.height, filterItems)
        }

        if (adBannerModel.items.sizeOrZero() > 0) {
            holder.setItemVisible(true)

            // The negative top margin pulls the banner up slightly and the bottom margin spaces it
            // from the next row; both are reset in the else branch.
            val layoutParams = adBannerView.layoutParams?.apply {
                if (this is ViewGroup.MarginLayoutParams) {
                    topMargin = DensityUtils.dpToPx(-2f)
                    bottomMargin = DensityUtils.dpToPx(8f)
                }
            }
            // Assigning the params back is what makes the changed margins take effect on the view.
            adBannerView.layoutParams = layoutParams

            adBannerView.bindData(adBannerModel)
        } else {
            // When nothing valid is left, the margins are zeroed and auto-scroll is stopped before
            // the row is marked invisible.
            val layoutParams = adBannerView.layoutParams?.apply {
                if (this is ViewGroup.MarginLayoutParams) {
                    topMargin = 0
                    bottomMargin = 0
                }
            }
            adBannerView.layoutParams = layoutParams

            adBannerView.stopAutoScroll()

            holder.setItemVisible(false)
        }
    }

    /**
     * Runs on every attach, including when a row scrolls back into view, and calls resume on the
     * banner each time.
     */
    override fun onViewAttached(holder: AdBannerHolder) {
        holder.bannerView.resume()
    }

    class AdBannerHolder(val bannerView: AdBannerView) : BaseViewHolder(bannerView)
}

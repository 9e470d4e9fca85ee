/*
 * Shared base for the feed ad renderers in this package: each subclass implements render for one
 * ad data type and reports to the optional AdEventCallback using the position and mAdItem.adId
 * held here. bindCommon fills a ViewHolder from image, title, description and logo URLs. It uses
 * the preloaded ImageInfo list to decide whether the logo shows and how tall the main image is. It
 * also wires the close button to onCloseClicked, so every subclass that calls it reports closing
 * the same way.
 */
package ad.feed2

import ad.event.AdEventCallback
import ad.render.AdRenderer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.adrequest.AdRequest
import app.util2.DensityUtils
import app.util2.ImageInfo
import app.util2.ImageLoader
import click.ClickCallback
import click.ClickListenerWrapper
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sdk.adsdk.R
import com.sdk.adsdk.entity.AdStrategy

abstract class BaseFeedAd<DATA>(
    var position: Int,
    var mAdItem: AdStrategy.AdItem,
    var mFeedConfig: AdRequest,
    var callback: AdEventCallback?
) : AdRenderer<DATA> {

    /**
     * Reports through onAdClosed with this ad's position and adId; the clicked view is not used.
     */
    protected fun onCloseClicked(view: View) {
        callback?.onAdClosed(position, mAdItem.adId, null)
    }

    /**
     * Callers must pass a holder built on a layout that contains every ViewHolder id; title, desc
     * and logoUrl may each be null.
     */
    protected fun bindCommon(
        imageUrl: String?,
        title: String?,
        desc: String?,
        logoUrl: String?,
        holder: ViewHolder,
        preloadStatus: List<ImageInfo>
    ) {
        var isXbWidth = false
        var imageW = 0
        var imageH = 0

        // Scans every preloaded entry: the last one whose url equals imageUrl supplies the size,
        // and any entry matching a non-null logoUrl turns the logo on. An entry matching imageUrl
        // is never counted as the logo, even when logoUrl is the same string.
        preloadStatus.forEach { info ->
            if (imageUrl == info.url) {
                imageW = info.width
                imageH = info.height
            } else if (logoUrl != null && logoUrl == info.url) {
                isXbWidth = true
            }
        }

        if (isXbWidth) {
            holder.logoView.visibility = View.VISIBLE
            holder.titleView.gravity = Gravity.START
            holder.descView.gravity = Gravity.START
            val options = RequestOptions.bitmapTransform(
                RoundedCorners(
                    DensityUtils.dpToPx(10f)
                )
            )
            ImageLoader.loadWithTransform(holder.logoView.context, logoUrl, holder.logoView, null, options)
        } else {
            holder.logoView.visibility = View.GONE
            holder.titleView.gravity = Gravity.CENTER
            holder.descView.gravity = Gravity.CENTER
        }

        ImageLoader.loadInto(holder.ivAdImage.context, imageUrl, holder.ivAdImage)

        val layoutParams = holder.ivAdImage.layoutParams
        val screenWidth = DensityUtils.getScreenWidth()
        // The image is only resized when a positive size was preloaded. Example: a 1080 px screen
        // and an 800x600 image give 1080*600/800 = 810 px, which is then capped at 450 dp.
        if (imageW > 0 && imageH > 0) {
            layoutParams.width = screenWidth

            // 按照图片原比例设置高度
            var height = (screenWidth * imageH / imageW * 1.0f)
            height = height.coerceAtMost(DensityUtils.dpToPx(450f).toFloat())
            layoutParams.height = height.toInt()

            holder.ivAdImage.layoutParams = layoutParams
        }

        // 标题描述布局
        // 宽大于等于高
        if (imageW >= imageH &&
            ((title != null && !title.isBlank()) ||
                (desc != null && !desc.isBlank()))
        ) {
            holder.infoLayout.visibility = View.VISIBLE
            holder.actionView.visibility = View.VISIBLE
        } else {
            holder.infoLayout.visibility = View.GONE
            holder.actionView.visibility = View.GONE
            holder.contentLayout.setBackgroundResource(android.R.color.transparent)
        }

        holder.titleView.text = title
        if (desc == null || desc.isBlank()) {
            holder.descView.visibility = View.GONE
        } else {
            holder.descView.visibility = View.VISIBLE
            holder.descView.text = desc
        }

        // 屏蔽
        holder.closeView.setOnClickListener(ClickListenerWrapper(ClickCallback { v ->
            onCloseClicked(v)
        }))
    }

    /**
     * Every id must exist in the inflated layout: the properties are non-null, so a missing view
     * fails as soon as the holder is built.
     */
    protected class ViewHolder(itemView: View) {
        val contentLayout: ViewGroup = itemView.findViewById(R.id.adsdk_ll_interstitial_content)
        val ivAdImage: ImageView = itemView.findViewById(R.id.adsdk_iv_interstitial_img)
        val infoLayout: ViewGroup = itemView.findViewById(R.id.adsdk_rl_interstitial_info)
        val logoView: ImageView = itemView.findViewById(R.id.adsdk_iv_interstitial_logo)
        val titleView: TextView = itemView.findViewById(R.id.adsdk_tv_interstitial_title)
        val descView: TextView = itemView.findViewById(R.id.adsdk_tv_interstitial_desc)
        val actionView: TextView = itemView.findViewById(R.id.adsdk_tv_interstitial_action)
        val closeView: TextView = itemView.findViewById(R.id.adsdk_tv_interstitial_close)
    }
}

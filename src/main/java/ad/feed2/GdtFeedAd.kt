/*
 * Renders a native unified ad from the imported com.qq.e SDK into the interstitial-style feed
 * layout. render inflates the layout and fills it through bindAdContent and setActionText. It then
 * binds the ad to its NativeAdContainer and registers a listener that forwards exposure, click and
 * error events to the AdEventCallback. The close button reports onAdClosed through onDislikeClick.
 * The shared ViewHolder is reused but bindCommon is not; the main image is handed to the SDK's
 * bindImageViews.
 */
package ad.feed2

import ad.event.AdEventCallback
import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.adrequest.AdRequest
import app.ads.loader.NativeUnifiedAdLoader
import app.util2.ImageInfo
import app.util2.ImageLoader
import app.util2.DensityUtils
import click.ClickCallback
import click.ClickListenerWrapper
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError
import com.sdk.adsdk.R
import com.sdk.adsdk.entity.AdStrategy
import android.view.Gravity

class GdtFeedAd(
    position: Int,
    mAdItem: AdStrategy.AdItem,
    mFeedConfig: AdRequest,
    callback: AdEventCallback?
) : BaseFeedAd<NativeUnifiedADData>(position, mAdItem, mFeedConfig, callback) {

    /**
     * Matches the base class close handling; the view argument is unused.
     */
    private fun onDislikeClick(view: View) {
        callback?.onAdClosed(position, mAdItem.adId, null)
    }

    @SuppressLint("InflateParams")
    override fun render(
        activity: Activity?,
        ad: NativeUnifiedADData,
        preloadStatus: List<ImageInfo>?
    ): View? {
        if (activity == null) {
            return null
        }

        val inflate = LayoutInflater.from(activity)
        val rootView = inflate.inflate(R.layout.adsdk_layout_interstitial_gdt, null)
        rootView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val holder = ViewHolder(rootView)
        bindAdContent(ad, holder)
        setActionText(holder.actionView, ad)

        // Anything thrown while binding or registering the listener is swallowed, so the inflated
        // view is still returned, just without SDK click and exposure events. This includes the
        // cast of contentLayout, which requires the layout's content container to be a
        // NativeAdContainer.
        try {
            // 可点击的控件
            val clickableViews = rootView.findViewById<LinearLayout>(R.id.adsdk_ll_gdt_inner_content)

            // Only the inner content LinearLayout is put in the clickable list passed to the SDK.
            ad.bindAdToView(
                rootView.context,
                holder.contentLayout as NativeAdContainer,
                null,
                listOf<View>(clickableViews)
            )

            // These callbacks pass position as the first argument,
            // plus the extras stored for this ad.
            ad.setNativeAdEventListener(object : NativeADEventListener {

                override fun onADExposed() {
                    callback?.onAdExposed(
                        position,
                        mAdItem.adId,
                        NativeUnifiedAdLoader.buildEcpmExtra(ad)
                    )
                }

                override fun onADClicked() {
                    callback?.onAdClicked(
                        position,
                        mAdItem.adId,
                        NativeUnifiedAdLoader.buildEcpmExtra(ad)
                    )
                }

                // Error reports carry only a code, or -1 when the SDK passes no error; position
                // and adId are not sent.
                override fun onADError(error: AdError?) {
                    callback?.onAdFailed(
                        if (error != null) error.errorCode else -1
                    )
                }

                override fun onADStatusChanged() {
                }
            })
        } catch (e: Throwable) {
        }

        return rootView
    }

    /**
     * Unlike bindCommon, the info row shows whenever title or description has text, with no check
     * on the image's aspect ratio. The logo comes from iconUrl rather than from preloaded image
     * data.
     */
    private fun bindAdContent(data: NativeUnifiedADData, holder: ViewHolder) {
        data.bindImageViews(arrayListOf(holder.ivAdImage), 0)
        if (data.iconUrl.isNullOrBlank()) {
            holder.logoView.visibility = View.GONE
            holder.titleView.gravity = Gravity.CENTER
            holder.descView.gravity = Gravity.CENTER
        } else {
            holder.logoView.visibility = View.VISIBLE
            holder.titleView.gravity = Gravity.START
            holder.descView.gravity = Gravity.START

            val options = RequestOptions.bitmapTransform(
                RoundedCorners(
                    DensityUtils.dpToPx(10f)
                )
            )
            ImageLoader.loadWithTransform(holder.logoView.context, data.iconUrl, holder.logoView, null, options)
        }

        // The info and action views are collapsed and the content background cleared only when
        // both title and desc are blank.
        if (data.title.isNullOrBlank()) {
            if (data.desc.isNullOrBlank()) {
                holder.infoLayout.visibility = View.GONE
                holder.actionView.visibility = View.GONE
                holder.contentLayout.setBackgroundResource(android.R.color.transparent)
            } else {
                holder.infoLayout.visibility = View.VISIBLE
                holder.actionView.visibility = View.VISIBLE
            }
        } else {
            holder.infoLayout.visibility = View.VISIBLE
            holder.actionView.visibility = View.VISIBLE
        }

        holder.titleView.text = data.title
        if (data.desc.isNullOrBlank()) {
            holder.descView.visibility = View.GONE
        } else {
            holder.descView.visibility = View.VISIBLE
            holder.descView.text = data.desc
        }

        holder.closeView.setOnClickListener(ClickListenerWrapper(ClickCallback { v ->
            onDislikeClick(v)
        }))
    }

    /**
     * Chooses the action label in priority order: canvas ads first, then app ads whose appStatus
     * is neither 1 nor 8. Every other ad falls through to the last label.
     */
    private fun setActionText(actionView: TextView, data: NativeUnifiedADData) {
        if (data.isWeChatCanvasAd) {
            actionView.text = "去微信看看"
        } else if (data.isAppAd && !listOf(1, 8)
                .contains(data.appStatus)
        ) {
            actionView.text = "立即下载"
        } else {
            actionView.text = "立即打开"
        }
    }
}

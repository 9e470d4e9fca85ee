/*
 * Renders a GDT native unified ad into an inflated feed view. render picks one of three layouts
 * and a matching holder. The holder's bind chain then fills the text and registers the ad with the
 * SDK container. It also forwards SDK error, click and exposure events, and the local close
 * button, to the AdEventCallback, and binds a MediaView for video. Each holder runs super.bind
 * first, so base registration always comes before subclass work.
 */
package ad.render

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ad.event.AdEventCallback
import app.adrequest.AdRequest
import app.ads.loader.NativeUnifiedAdLoader
import app.util2.ImageInfo
import click.ClickListenerWrapper
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError
import com.sdk.adsdk.R
import com.sdk.adsdk.entity.AdStrategy

/**
 * Holds the strategy item, whose adStyle drives layout choice, and the callback that is handed to
 * every holder.
 */
class GdtAdRenderer(
    private val position: Int,
    private val adItem: AdStrategy.AdItem,
    private val config: AdRequest,
    callback: AdEventCallback?
) : AdRenderer<NativeUnifiedADData> {
    /**
     * Nullable; every callback use below goes through ?., so a null callback just drops the
     * events.
     */
    private val callback: AdEventCallback? = callback

    /**
     * The lint suppression covers inflating with a null parent; the layout params are set by hand
     * afterwards instead.
     */
    @SuppressLint("InflateParams")
    override fun render(activity: Activity?, data: NativeUnifiedADData, images: List<ImageInfo>?): View? {
        // Without an Activity there is no context to inflate from, so no view is produced and the
        // caller gets null.
        if (activity == null) {
            return null
        }
        var view: View
        val holder: ViewHolder
        // Branch order matters: adStyle 2 wins over the data's own pattern type, so an ad with
        // pattern type 2 and adStyle 2 still gets the title-and-image layout. Pattern type 2 alone
        // gets the video layout, and anything else falls to the big-image layout.
        if (adItem.adStyle==2) {
            view = LayoutInflater.from(activity).inflate(R.layout.adsdk_view_feed_imgtext_gdt, null)
            holder= TitleImageViewHolder(view)
        } else if (data.adPatternType == 2) {
            view = LayoutInflater.from(activity).inflate(R.layout.adsdk_view_feed_video_gdt, null)
            holder= VideoViewHolder(view);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.adsdk_view_feed_bigimg_gdt, null)
            holder= ImageViewHolder(view);
        }
        // Because inflate had no parent, the root has no params yet; this gives it full width and
        // content height.
        view.layoutParams=(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Binding happens after params are set and before the return, so the caller receives an
        // already registered view.
        holder.bind(data,adItem,callback);
        return view;
    }


    /**
     * Open so that TitleImageViewHolder can add a title on top of the image binding.
     */
    open class ImageViewHolder( itemView: View) : ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.adsdk_iv_ad_feed_image)

        override fun bind(data: NativeUnifiedADData,adItem: AdStrategy.AdItem?,callback: AdEventCallback?) {
            super.bind(data,adItem, callback)
            // Hands the single ImageView to the SDK for the ad image; this runs after super.bind,
            // so the ad is already registered to its container.
            data.bindImageViews(mutableListOf(imageView), 0)
        }
    }
    /**
     * The bind chain runs base registration, then image binding, then sets the title text.
     */
    class TitleImageViewHolder(itemView: View) : ImageViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.adsdk_tv_ad_feed_title)

        override fun bind(data: NativeUnifiedADData,adItem: AdStrategy.AdItem?,callback: AdEventCallback?) {
            super.bind(data,adItem, callback)
            titleView.text=data.title
        }
    }

    /**
     * Base holder that looks up the views shared by all three layouts, so each layout must contain
     * these ids or construction fails.
     */
    open class ViewHolder(var itemView: View) {
        val descView: TextView= itemView.findViewById(R.id.adsdk_tv_ad_feed_desc)
        val adContainer: NativeAdContainer =itemView.findViewById(R.id.adsdk_native_ad_container)
        val gdtContainer: ViewGroup =itemView.findViewById(R.id.adsdk_gdt_inner_container)
        val closeButton: ImageView =itemView.findViewById(R.id.adsdk_iv_ad_feed_close)

        open fun bind(data: NativeUnifiedADData,adItem: AdStrategy.AdItem?, callback: AdEventCallback?) {
            descView.text=data.desc
            try {
                // Registers the ad with its NativeAdContainer and passes gdtContainer as the
                // single view in the click list.
                data.bindAdToView(itemView.context, adContainer, null, listOf(gdtContainer))
                // Each forwarded event passes the constant 2, the item's adId (null if there is no
                // item) and an ecpm extra rebuilt from data when the event fires.
                data.setNativeAdEventListener(object : NativeADEventListener {
                    override fun onADError(p0: AdError?) {
                        // A null error or a null error code is reported as -1.
                        callback?.onAdFailed(p0?.errorCode?:-1)
                    }

                    override fun onADClicked() {
                        callback?.onAdClicked(2,adItem?.adId, NativeUnifiedAdLoader.buildEcpmExtra(data))
                    }

                    override fun onADExposed() {
                        callback?.onAdExposed(2,adItem?.adId, NativeUnifiedAdLoader.buildEcpmExtra(data))
                    }

                    // Status changes are not forwarded.
                    override fun onADStatusChanged() {
                    }
                })
            }catch (t:Throwable){

            }
            // The close handler sits outside the try, so it is set even when registration throws.
            // It hides the whole item with GONE, which frees its space, then reports the close.
            closeButton.setOnClickListener(ClickListenerWrapper{
                itemView.visibility=View.GONE
                callback?.onAdClosed(2, adItem?.adId,NativeUnifiedAdLoader.buildEcpmExtra(data))
            })
        }

    }

    /**
     * Video layout: after base binding, attaches the MediaView for playback.
     */
    class VideoViewHolder(itemView: View) : ViewHolder(itemView) {

        private val mediaView: MediaView =itemView.findViewById(R.id.adsdk_mv_gdt_media_view)

        override fun bind(data: NativeUnifiedADData,adItem: AdStrategy.AdItem?, callback: AdEventCallback?) {
            super.bind(data,adItem, callback)
            try {
                // Autoplay is muted with autoplay policy value 1, the cover image and progress bar
                // are shown, the detail page plays with sound, and user control of the inline
                // player is off.
                val config=VideoOption.Builder().setAutoPlayMuted(true)
                    .setAutoPlayPolicy(1)
                    .setNeedCoverImage(true).setNeedProgressBar(true)
                    .setEnableDetailPage(true)
                    .setEnableUserControl(false).setDetailPageMuted(false).build()
                // The null listener means playback events are not reported; a failure is caught,
                // so render still returns the view.
                data.bindMediaView(mediaView,config,null)
            }catch (t:Throwable){

            }
        }
    }
}

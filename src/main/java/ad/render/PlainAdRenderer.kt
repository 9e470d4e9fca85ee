/*
 * Renderer for ads that already arrive as a finished View; it hands that view back unchanged.
 */
package ad.render

import ad.event.AdEventCallback
import android.app.Activity
import android.view.View
import app.adrequest.AdRequest
import app.util2.ImageInfo
import com.sdk.adsdk.entity.AdStrategy

open class PlainAdRenderer(private val position: Int, private val adItem: AdStrategy.AdItem, private val config: AdRequest, callback: AdEventCallback?
) : AdRenderer<View> {
    private val callback: AdEventCallback? = callback

    /**
     * The activity and images are ignored, so even a null activity still yields the view.
     */
    override fun render(activity: Activity?, data: View, images: List<ImageInfo>?): View? {
        return data
    }
}

/*
 * Shows one ad as an image: an ad that is null or not valid hides the view, otherwise Glide loads
 * the ad's image into it. The view stays INVISIBLE while the image loads. It becomes VISIBLE and
 * reports the show only once the image is ready, and it is hidden again on a failed load. Clicks
 * always go to the ad through ClickListenerWrapper.
 */
package com.evtelix.huangli.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ralrazo.http.entity.ad.AdBase
import click.ClickCallback
import click.ClickListenerWrapper

class AdIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MaskableImageView(context, attrs, defStyleAttr) {

    fun bindAd(ad: AdBase?) {
        if (ad == null || !ad.isValid) {
            visibility = View.GONE
            return
        }
        try {
            // INVISIBLE rather than GONE keeps the view's layout space while the image loads, so
            // nothing shifts when it appears.
            visibility = View.INVISIBLE
            Glide.with(this).load(ad.imgUrl).listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    visibility = View.VISIBLE
                    // The show is reported only once a drawable has arrived, so an ad whose image
                    // fails never counts as shown.
                    ad.onShow()
                    // Returning false lets Glide go on to set the drawable into this view.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    visibility = View.GONE
                    return false
                }
            }).into(this)
        } catch (e: Throwable) {
            // Any error thrown while starting the request hides the view, but the click listener
            // below is still attached.
            visibility = View.GONE
        }
        setOnClickListener(ClickListenerWrapper(object : ClickCallback {
            override fun onClick(v: View?) {
                ad.onClick(context, true)
            }
        }))
    }
}

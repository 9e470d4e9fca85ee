/*
 * Creates ad rows with an extra icon by inflating layout_info_ad_download into a holder that adds
 * iv_info_ad_icon. bindExtra runs in the base binder before click registration. It shows the icon
 * with rounded corners, or hides it when the ad has no icon URL.
 */
package com.sdk.adsdk.infoflow.view.binder.ad

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobads.sdk.api.IBasicCPUData
import com.bumptech.glide.Glide
import com.sdk.adsdk.R
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import app.util2.DensityUtils

/**
 * 信息流广告：带图标
 */

class InfoAdIconBinder : BaseInfoAdBinder<InfoAdIconBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : BaseInfoAdBinder.InfoAdViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_info_ad_icon)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val holder =
            inflater.inflate(R.layout.layout_info_ad_download, parent, false)
        return ViewHolder(holder)
    }

    override fun bindExtra(holder: ViewHolder, data: IBasicCPUData) {
        val iconUrl = data.iconUrl
        if (iconUrl.isNullOrBlank()) {
            holder.icon.visibility = View.GONE
            return
        }
        // Reset to visible because an earlier bind of this recycled holder may have hidden it.
        holder.icon.visibility = View.VISIBLE
        // Any failure while starting the load is swallowed. The placeholder colour shows while
        // loading and on a load error.
        try {
            Glide.with(holder.icon.context)
                .load(data.iconUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dp2px(6f))))
                .placeholder(R.color.info_image_placeholder).error(R.color.info_image_placeholder)
                .into(holder.icon)
        } catch (ignore: Throwable) {
        }
    }
}

/*
 * Binds article rows with three pictures, adding two image views to the base holder and filling
 * all three from smallImageUrls on each bind.
 */
package com.sdk.adsdk.infoflow.view.binder.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobads.sdk.api.IBasicCPUData
import com.sdk.adsdk.R
import infoview.InfoViewBinder

/**
 * 信息流：三图
 */
class InfoItemThreePicBinder : BaseInfoItemBinder<InfoItemThreePicBinder.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val holder = inflater.inflate(R.layout.layout_info_item_three_pic, parent, false)
        return ViewHolder(holder)
    }

    override fun bindExtra(holder: ViewHolder, data: IBasicCPUData) {
        // The first slot is the base holder's nullable image, while the other two must exist in
        // the layout. A null URL array is passed on as null.
        InfoViewBinder.loadImages(
            arrayOf(holder.image, holder.image2, holder.image3),
            data.smallImageUrls?.toList()
        )
    }

    class ViewHolder(itemView: View) : BaseInfoItemBinder.InfoItemViewHolder(itemView) {
        val image2: ImageView = itemView.findViewById(R.id.iv_info_image2)
        val image3: ImageView = itemView.findViewById(R.id.iv_info_image3)
    }
}

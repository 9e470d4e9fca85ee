/*
 * Binds article rows with one large picture, using the base holder and the big-picture layout.
 */
package com.sdk.adsdk.infoflow.view.binder.info

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobads.sdk.api.IBasicCPUData
import com.sdk.adsdk.R
import infoview.InfoViewBinder

/**
 * 信息流：大图
 */
class InfoItemBigPicBinder : BaseInfoItemBinder<BaseInfoItemBinder.InfoItemViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val holder = inflater.inflate(R.layout.layout_info_item_big_pic, parent, false)
        return BaseInfoItemBinder.InfoItemViewHolder(holder)
    }

    /**
     * Pairs the single, possibly null, image slot with imageUrls. A null URL array is passed on as
     * null.
     */
    override fun bindExtra(holder: BaseInfoItemBinder.InfoItemViewHolder, data: IBasicCPUData) {
        InfoViewBinder.loadImages(
            arrayOf(holder.image),
            data.imageUrls?.toList()
        )
    }
}

/*
 * Creates big-picture ad rows using the base ad holder. bindExtra is not overridden, so only the
 * shared title, image and brand views are bound.
 */
package com.sdk.adsdk.infoflow.view.binder.ad

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sdk.adsdk.R

/**
 * 信息流广告：大图
 */

class InfoAdBigPicBinder : BaseInfoAdBinder<BaseInfoAdBinder.InfoAdViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val holder = inflater.inflate(R.layout.layout_info_ad_big_pic, parent, false)
        return BaseInfoAdBinder.InfoAdViewHolder(holder)
    }
}

/*
 * Binds article rows that play video. bindExtra tries the video view first. If video setup throws,
 * it falls back to a thumbnail image with a duration label. Play counts are set either way.
 */
package com.sdk.adsdk.infoflow.view.binder.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobads.sdk.api.CpuVideoView
import com.baidu.mobads.sdk.api.IBasicCPUData
import com.sdk.adsdk.R
import infoview.InfoViewBinder
import app.util2.DensityUtils

/**
 * 信息流：视频相关
 */
class InfoItemVideoBinder : BaseInfoItemBinder<InfoItemVideoBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val holder = inflater.inflate(R.layout.layout_info_item_video, parent, false)
        return ViewHolder(holder)
    }

    override fun bindExtra(holder: ViewHolder, data: IBasicCPUData) {
        try {
            // Set visible on every bind, since an earlier fallback on this recycled holder may
            // have hidden it.
            holder.video.visibility = View.VISIBLE
            holder.video.layoutParams = holder.video.layoutParams.apply {
                // Keeps a 16:9 box. For example, a 1080 px screen with dp2px(30F) giving 90 yields
                // (1080 - 90) * 9 / 16 = 556 px after integer division.
                height = (DensityUtils.getScreenWidth() - DensityUtils.dp2px(30F)) * 9 / 16
            }
            holder.video.setVideoConfig(data)
        } catch (ignore: Exception) {
            holder.video.visibility = View.GONE
            InfoViewBinder.loadImages(
                arrayOf(holder.image),
                listOfNotNull(data.thumbUrl)
            )
            InfoViewBinder.setDuration(holder.duration, data.duration)
        }
        InfoViewBinder.setPlayCounts(holder.playCounts, data.playCounts)
    }

    class ViewHolder(itemView: View) : BaseInfoItemBinder.InfoItemViewHolder(itemView) {
        val video: CpuVideoView = itemView.findViewById(R.id.view_cpu_video)
        val duration: TextView = itemView.findViewById(R.id.tv_info_video_duration)
        val playCounts: TextView = itemView.findViewById(R.id.tv_info_video_playcounts)
    }
}

/*
 * Binds article rows with a small picture on the right. The picture is sized once when each holder
 * is created, and smallImageUrls is loaded into it on each bind.
 */
package com.sdk.adsdk.infoflow.view.binder.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobads.sdk.api.IBasicCPUData
import com.sdk.adsdk.R
import infoview.InfoViewBinder
import app.util2.DensityUtils

/**
 * 信息流：右图
 */

class InfoItemRightPicBinder : BaseInfoItemBinder<InfoItemRightPicBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val holder = inflater.inflate(R.layout.layout_info_item_right_pic, parent, false)
        return ViewHolder(holder)
    }

    override fun bindExtra(holder: ViewHolder, data: IBasicCPUData) {
        InfoViewBinder.loadImages(
            arrayOf(holder.image),
            data.smallImageUrls?.toList()
        )
    }

    class ViewHolder(itemView: View) : BaseInfoItemBinder.InfoItemViewHolder(itemView) {
        var width = 0
        var height = 0

        /**
         * Width is a third of the screen width minus 42dp, and height is two thirds of that width.
         * For example, with a 1080 px screen and dp2px(42f) giving 126, width is (1080 - 126) / 3
         * = 318 and height is 318 * 2 / 3 = 212.
         */
        init {
            if (width == 0) {
                width = (DensityUtils.getScreenWidth() - DensityUtils.dp2px(42f)) / 3
                height = width * 2 / 3
            }
            image?.layoutParams = image?.layoutParams?.apply {
                this.width = this@ViewHolder.width
                this.height = this@ViewHolder.height
            }
        }
    }
}

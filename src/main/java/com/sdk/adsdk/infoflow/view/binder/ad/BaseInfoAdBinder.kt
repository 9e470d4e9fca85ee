/*
 * Binds ad rows of an info-flow list from each InfoFlowItem's ad data and reports ad clicks.
 * onBindViewHolder fills the shared title, image and brand views, lets a subclass add views
 * through bindExtra, then registers the row container with an AdClickCallback. When that callback
 * gets a "CLICK" event, it marks the item clicked and posts a call to the listener stored by
 * setListener.
 */
package com.sdk.adsdk.infoflow.view.binder.ad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import com.baidu.mobads.sdk.api.IBasicCPUData
import com.base.util.multitype.BaseViewHolder
import com.sdk.adsdk.R
import infoview.InfoViewBinder
import listener.ItemClickListener
import infodata.InfoFlowItem
import app.thread.ThreadUtils

/**
 *
 *  信息流广告
 */
abstract class BaseInfoAdBinder<AVH : BaseInfoAdBinder.InfoAdViewHolder> :
    BaseRecyclerAdapter<InfoFlowItem, RecyclerView.ViewHolder, AVH>() {
    /**
     * Read through getListener only when a click arrives, so a listener set after binding still
     * gets clicks.
     */
    private var listener: ItemClickListener? = null

    open fun bindExtra(holder: AVH, data: IBasicCPUData) {}

    override fun onBindViewHolder(holder: AVH, position: Int, item: InfoFlowItem) {
        val data = item.getData()
        holder.title?.text = data.title
        InfoViewBinder.loadImages(arrayOf(holder.image), data.imageUrls)
        // A null or blank brand name shows as empty text; for example, "  " becomes "".
        holder.brand?.text = data.brandName.takeUnless { it.isNullOrBlank() } ?: ""
        // Runs before registration so that subclass views are filled first. Any throwable from
        // registration is swallowed and the row stays bound.
        bindExtra(holder, data)
        try {
            data.registerViewForInteraction(
                holder.container, listOf<View>(holder.container),
                ArrayList<View>(),
                AdClickCallback(item, this, position)
            )
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Layouts used with this holder need layout_info_container and iv_info_ad_image. Title and
     * brand may be absent, and their ?. updates are then skipped.
     */
    open class InfoAdViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val container: ViewGroup = itemView.findViewById(R.id.layout_info_container)
        val title: TextView? = itemView.findViewById(R.id.tv_info_ad_title)
        val image: ImageView = itemView.findViewById(R.id.iv_info_ad_image)
        val brand: TextView? = itemView.findViewById(R.id.tv_info_ad_brand)
    }

    class AdClickCallback(
        private val item: InfoFlowItem,
        private val binder: BaseInfoAdBinder<*>, private val position: Int
    ) : IBasicCPUData.CpuNativeStatusCB {
        override fun onAdStatusChanged(s: String?, i: Int) {}
        override fun onPrivacyClick() {}
        override fun onPrivacyLpClose() {}
        override fun onPermissionShow() {}
        override fun onPermissionClose() {}
        override fun onAdDownloadWindowShow() {}
        override fun onNotifyPerformance(event: String?) {
            // Only this event acts; every other status callback in this class is empty.
            if ("CLICK" == event) {
                item.setClicked(true)
                ThreadUtils.post { callListener(binder, position) }
            }
        }

        companion object {
            private fun callListener(binder: BaseInfoAdBinder<*>, position: Int) {
                binder.getListener()?.onItemClick(position)
            }
        }
    }

    /**
     * 点击事件
     */
    fun setListener(listener: ItemClickListener?): BaseInfoAdBinder<*> {
        this.listener = listener
        return this
    }

    private fun getListener(): ItemClickListener? {
        return listener
    }
}

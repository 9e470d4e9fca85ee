/*
 * Binds article rows of an info-flow list from each InfoFlowItem's data and reports clicks on
 * them. onBindViewHolder fills title, author, comment count and update time, and lets a subclass
 * add images or video through bindExtra. It then tags the delete button with the row position and
 * registers the container with an InfoItemClickCallback. A "CLICK" event marks the item clicked
 * and posts a call to the listener set by setListener. The delete button uses the separate
 * listener set by setClickListener.
 */
package com.sdk.adsdk.infoflow.view.binder.info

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
 * 信息流条目
 */
abstract class BaseInfoItemBinder<AVH : BaseInfoItemBinder.InfoItemViewHolder> :
    BaseRecyclerAdapter<InfoFlowItem, RecyclerView.ViewHolder, AVH>() {
    private var listener: ItemClickListener? = null
    /**
     * Shared by every row's delete button. The handler can read the row position from the view's
     * info_item_position tag.
     */
    private var clickListener: View.OnClickListener? = null

    open fun bindExtra(holder: AVH, data: IBasicCPUData) {}
    override fun onBindViewHolder(holder: AVH, position: Int, item: InfoFlowItem) {
        val data = item.getData()
        holder.title.text = data.title
        // Uses the clicked flag that InfoItemClickCallback sets, so a row bound again after a
        // click gets the clicked title state.
        InfoViewBinder.setTitleClicked(
            holder.title,
            item.isClicked()
        )
        holder.from.text = data.author
        InfoViewBinder.setCommentCounts(
            holder.comment,
            data.commentCounts
        )
        InfoViewBinder.setUpdateTime(
            holder.time,
            data.updateTime
        )

        bindExtra(holder, data)
        // The position is stored at bind time, so it is the adapter position as of this bind.
        holder.delete.setTag(R.id.info_item_position, position)
        // A null clickListener clears any handler left on a recycled delete button.
        holder.delete.setOnClickListener(clickListener)
        try {
            data.registerViewForInteraction(
                holder.container, listOf<View>(holder.container),
                ArrayList<View>(),
                InfoItemClickCallback(item, this, position)
            )
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Every layout needs the container, title, from, comment, time and delete views. Image is
     * nullable, so a layout without iv_info_image still binds.
     */
    open class InfoItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val container: ViewGroup = itemView.findViewById(R.id.layout_info_container)
        val title: TextView = itemView.findViewById(R.id.tv_info_title)
        val image: ImageView? = itemView.findViewById(R.id.iv_info_image)
        val from: TextView = itemView.findViewById(R.id.tv_info_from)
        val comment: TextView = itemView.findViewById(R.id.tv_info_comment)
        val time: TextView = itemView.findViewById(R.id.tv_info_time)
        val delete: ImageView = itemView.findViewById(R.id.iv_info_delete)
    }

    class InfoItemClickCallback(
        private val item: InfoFlowItem,
        private val binder: BaseInfoItemBinder<*>, private val position: Int
    ) : IBasicCPUData.CpuNativeStatusCB {
        override fun onAdStatusChanged(s: String?, i: Int) {}
        override fun onPrivacyClick() {}
        override fun onPrivacyLpClose() {}
        override fun onPermissionShow() {}
        override fun onPermissionClose() {}
        override fun onAdDownloadWindowShow() {}
        override fun onNotifyPerformance(event: String?) {
            if ("CLICK" == event) {
                item.setClicked(true)
                ThreadUtils.post { callListener(binder, position) }
            }
        }

        companion object {
            private fun callListener(binder: BaseInfoItemBinder<*>, position: Int) {
                binder.getListener()?.onItemClick(position)
            }
        }
    }

    /**
     * 点击事件
     */
    fun setListener(listener: ItemClickListener?): BaseInfoItemBinder<*> {
        this.listener = listener
        return this
    }

    fun setClickListener(clickListener: View.OnClickListener?): BaseInfoItemBinder<*> {
        this.clickListener = clickListener
        return this
    }

    private fun getListener(): ItemClickListener? {
        return listener
    }
}

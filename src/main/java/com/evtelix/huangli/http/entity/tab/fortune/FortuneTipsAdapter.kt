/*
 * Binds FortuneTipsItem rows to item_fortune_strategy views for an AdapterView, reusing inflated
 * rows through a TipsItemViewHolder kept in the view tag. setData replaces the list reference, and
 * getView copies each item's icon resource, title, value and description into the holder's views.
 */
package com.evtelix.huangli.http.entity.tab.fortune

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import common.base.util.list.ListUtils

import com.evtelix.calendar.R

class FortuneTipsAdapter(val mContext: Context?) : BaseAdapter() {
    private var mData: List<FortuneTips.FortuneTipsItem>? = null

    override fun getCount(): Int {
        return ListUtils.size(mData)
    }

    override fun getItem(position: Int): FortuneTips.FortuneTipsItem? {
        return ListUtils.get(mData, position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView: View
        val viewHolder: TipsItemViewHolder
        if (null == convertView) {
            itemView = View.inflate(mContext, R.layout.item_fortune_strategy, null)
            viewHolder = TipsItemViewHolder(itemView)
            itemView.tag = viewHolder
        } else {
            itemView = convertView
            viewHolder = convertView.tag as TipsItemViewHolder
        }
        val tipsItem = getItem(position)
        // A null item leaves the row untouched, so a recycled row keeps the previous item's icon
        // and text.
        if (tipsItem != null) {
            val titleStr = tipsItem.title
            val valueStr = tipsItem.value
            val desceStr = tipsItem.desc
            // iconResId is passed straight to setImageResource, so it has to be a drawable
            // resource id.
            viewHolder.mIvIcon.setImageResource(tipsItem.iconResId)
            viewHolder.mTvTitle.text = titleStr
            viewHolder.mTvValue.text = valueStr
            viewHolder.mTvSuggest.text = desceStr
        }
        return itemView
    }

    fun setData(data: List<FortuneTips.FortuneTipsItem>?) {
        mData = data
    }

    /**
     * Holds the four child views, looked up once per inflated row, so getView avoids repeated
     * findViewById calls.
     */
    class TipsItemViewHolder constructor(itemView: View) {
        val mIvIcon: ImageView = itemView.findViewById(R.id.iv_lucky_icon)
        val mTvTitle: TextView = itemView.findViewById(R.id.tv_lucky_title)
        val mTvValue: TextView = itemView.findViewById(R.id.tv_lucky_value)
        val mTvSuggest: TextView = itemView.findViewById(R.id.tv_lucky_suggest)
    }
}

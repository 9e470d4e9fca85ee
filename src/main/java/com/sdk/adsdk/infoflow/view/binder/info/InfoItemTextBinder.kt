/*
 * Binds text-only article rows by inflating the text layout into the base holder. Nothing is added
 * in bindExtra, so only title, author, comments, time and delete are filled.
 */
package com.sdk.adsdk.infoflow.view.binder.info

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sdk.adsdk.R

/**
 * 信息流：纯文本
 */
class InfoItemTextBinder : BaseInfoItemBinder<BaseInfoItemBinder.InfoItemViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val holder = inflater.inflate(R.layout.layout_info_item_text, parent, false)
        return BaseInfoItemBinder.InfoItemViewHolder(holder)
    }
}

/*
 * Fills the overall card from a FortuneWhole. The index drives both the progress bar and the
 * number beside it, the evaluation picks the state icon through FortuneTabHelper, and showCover
 * decides whether the cover lies over the card. The cover's button posts a RewardEvent on the
 * default EventBus, and that event's subscribers decide what follows.
 */
package com.ralrazo.home.fortune.holder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.fortune.FortuneTabHelper
import com.evtelix.calendar.R
import com.ralrazo.http.entity.tab.fortune.FortuneWhole
import event.RewardEvent
import org.greenrobot.eventbus.EventBus

/** The overall fortune card: score, state, analysis, or the cover of a locked period. */
class FortuneWholeViewHolder(itemView: View) : FortuneBaseHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.tv_card_title)
    private val progress: ProgressBar = itemView.findViewById(R.id.pb_fortune)
    private val state: ImageView = itemView.findViewById(R.id.iv_state)
    private val mark: TextView = itemView.findViewById(R.id.tv_mark)
    private val analysis: TextView = itemView.findViewById(R.id.tv_fortune_desc)
    private val cover: View = itemView.findViewById(R.id.ll_cover)
    private val coverDesc: TextView = itemView.findViewById(R.id.tv_cover_desc)
    private val coverBtn: TextView = itemView.findViewById(R.id.tv_cover_btn)

    init {
        // The listener needs nothing from the item, so it is set once, when the holder is made.
        coverBtn.setOnClickListener { EventBus.getDefault().post(RewardEvent()) }
    }

    fun bind(item: Any?) {
        if (item !is FortuneWhole) return
        // A null or empty analysisTitle leaves the plain title; a title X with an analysisTitle Y
        // shows X:「Y」.
        title.text = if (item.analysisTitle.isNullOrEmpty()) item.title else "${item.title}:「${item.analysisTitle}」"
        progress.progress = item.index
        state.setImageResource(FortuneTabHelper.getFortuneStateIcon(item.evaluation))
        mark.text = item.index.toString()
        analysis.text = item.analysis
        cover.visibility = if (item.showCover) View.VISIBLE else View.GONE
        // The cover texts are set even while the cover is GONE, so they are current if a later
        // bind shows it.
        coverDesc.text = item.coverDesc
        coverBtn.text = item.coverBtn
        bind(item.adver)
    }
}

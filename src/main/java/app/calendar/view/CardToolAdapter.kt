/*
 * Feeds a list of card items to an AdapterView. setItems replaces the list. getView inflates a row
 * view or reuses a recycled one, then fills its icon, title and description from the item at that
 * position.
 */
package app.calendar.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.util.getOrNull
import app.util.sizeOrZero
import app.util2.ImageLoader
import com.evtelix.calendar.R
import com.evtelix.huangli.view.MaskImageView
import com.ralrazo.http.entity.card.CardCommon

/**
 * The grid of a calendar-tab card (tools, prayers, mall): each item's icon, title and, when it has
 * one, its description.
 */
class CardToolAdapter(val context: Context) : BaseAdapter() {

    /**
     * Both the list and its entries may be null: the count falls back to zero, and a null item
     * sets null texts and hides the description.
     */
    private var items: List<CardCommon.CardItem?>? = null

    fun setItems(items: List<CardCommon.CardItem?>?) {
        this.items = items
    }

    override fun getCount(): Int = items.sizeOrZero()

    override fun getItem(position: Int): CardCommon.CardItem? = items.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view comes back as it was, so every field below is set again; otherwise the
        // row would keep an earlier item's icon and text.
        val view = convertView ?: View.inflate(context, R.layout.item_card_imgtext, null)
        val item = getItem(position)
        val icon: MaskImageView = view.findViewById(R.id.iv_icon)
        ImageLoader.loadPlaceholder(context, item?.imgUrl, icon, R.drawable.ic_circle_placeholder)
        view.findViewById<TextView>(R.id.tv_title).text = item?.title
        val desc: TextView = view.findViewById(R.id.tv_btn)
        desc.text = item?.desc
        // Hidden when the description is null, empty or only whitespace, and made visible
        // otherwise, because a recycled row may still carry the opposite state.
        desc.visibility = if (item?.desc.isNullOrBlank()) View.GONE else View.VISIBLE
        return view
    }
}

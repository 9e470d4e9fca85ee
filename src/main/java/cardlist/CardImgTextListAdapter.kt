/*
 * Backs a list widget with card items, each row showing an icon image, a title and the item's desc
 * as button text. setItems replaces the whole list and triggers a redraw. getView reuses recycled
 * rows through a holder stored in the view tag, so view lookups and icon mask setup happen only
 * when a row is first inflated.
 */
package cardlist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.util.getOrNull
import app.util.sizeOrZero
import app.util2.ImageLoader
import com.ralrazo.http.entity.card.CardCommon
import com.evtelix.huangli.view.MaskImageView
import com.evtelix.calendar.R

class CardImgTextListAdapter(
    val context: Context
) : BaseAdapter() {

    private var items:List<CardCommon.CardItem> = ArrayList()

    override fun getCount(): Int {
        return items.sizeOrZero()
    }

    override fun getItem(position: Int): CardCommon.CardItem? {
        return items.getOrNull(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        var holder:CardImgTextItemHolder
        if(null == view){
            // Inflated without a parent; the holder saved in the tag below is what lets a recycled
            // row skip this branch.
            view = View.inflate(context,R.layout.item_card_imgtext,null)
            holder = CardImgTextItemHolder()
            var icon = view.findViewById<MaskImageView>(R.id.iv_icon)
            icon.setColorMaskEnable(true)
            icon.setColorStateList(MaskImageView.createColorStateList())
            holder.icon = icon
            holder.title = view.findViewById(R.id.tv_title)
            holder.button = view.findViewById(R.id.tv_btn)
            view.tag = holder
        }else{
            holder = view.tag as CardImgTextItemHolder
        }

        // These bindings run for new and recycled rows alike, so every field is overwritten and no
        // text from an earlier position remains.
        val item = getItem(position)
        holder.icon?.also {
            ImageLoader.loadPlaceholder(it.context,item?.imgUrl,it,R.drawable.ic_circle_placeholder)
        }
        holder.title?.text = item?.title
        holder.button?.text = item?.desc

        return view!!
    }

    fun setItems( items: List<CardCommon.CardItem>?) {
        // A null or empty list keeps the current items and skips the redraw, so this call cannot
        // clear the list.
        if(items != null && !items.isEmpty()){
            this.items = items
            notifyDataSetChanged()
        }
    }

    class CardImgTextItemHolder{
        var icon:MaskImageView? = null
        var title:TextView? = null
        var button:TextView? = null
    }
}

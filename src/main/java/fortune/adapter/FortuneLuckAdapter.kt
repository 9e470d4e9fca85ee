/*
 * Shows a list of lucky-tip rows, one per FortuneTipsItem, each built from
 * R.layout.item_fortune_luck. setItems replaces the list and calls notifyDataSetChanged. getView
 * then reuses a row when one is handed back, keeps a TipsItemViewHolder in its tag, and writes the
 * item's icon, title, value and description straight into the holder's views. The item's icon
 * resource also decides the colour of the value text.
 */
package fortune.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import appbase.AppContextHolder
import app.util.getOrNull
import app.util.sizeOrZero
import com.ralrazo.http.entity.tab.fortune.FortuneLuck.FortuneTipsItem
import com.evtelix.calendar.R

class FortuneLuckAdapter(context: Context) : BaseAdapter() {
    /**
     * Elements may be null, and getView blanks the row for those. The list passed to setItems is
     * kept as is, not copied.
     */
    private var items: List<FortuneTipsItem?> = mutableListOf()
    private val context: Context = context

    fun setItems(data: List<FortuneTipsItem?>) {
        this.items = data
        this.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.sizeOrZero()
    }

    override fun getItem(position: Int): FortuneTipsItem? {
        return items.getOrNull(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: TipsItemViewHolder
        val view: View
        // A reused row's tag must be the TipsItemViewHolder stored when that row was inflated
        // here, because the cast below fails for any other tag.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_fortune_luck, null)
            holder = TipsItemViewHolder(view)
            view.setTag(holder)
        } else {
            view = convertView
            holder = convertView.getTag() as TipsItemViewHolder
        }

        val item = getItem(position)
        // A null item clears the recycled row's icon and texts so it renders nothing.
        if (item != null) {
            holder.icon.setImageResource(item.iconResId)
            holder.title.setText(item.title)
            holder.value.setText(item.value)
            holder.desc.setText(item.desc)

            // The icon id picks the value colour: the direction, number, colour and food icons
            // each map to their own colour resource. Any other icon leaves the text colour
            // untouched, so a reused row keeps the colour it had before.
            when (item.iconResId) {
                R.drawable.fortune_luck_direction -> holder.value.setTextColor(
                    ContextCompat.getColor(
                        AppContextHolder.appContext(),
                        R.color.fortune_lucky_direction
                    )
                )

                R.drawable.fortune_luck_num -> holder
                    .value
                    .setTextColor(ContextCompat.getColor(AppContextHolder.appContext(), R.color.fortune_lucky_num))

                R.drawable.fortune_luck_color -> holder
                    .value
                    .setTextColor(ContextCompat.getColor(AppContextHolder.appContext(), R.color.fortune_lucky_color))


                R.drawable.fortune_luck_food -> holder
                    .value
                    .setTextColor(ContextCompat.getColor(AppContextHolder.appContext(), R.color.fortune_lucky_food))


                else -> {}
            }
        } else {
            holder.icon.setImageDrawable(null)
            holder.title.setText("")
            holder.value.setText("")
            holder.desc.setText("")
        }
        return view
    }

    /**
     * The fields are public so getView can set them directly. Each one is looked up once, when the
     * row is inflated.
     */
    class TipsItemViewHolder(itemView: View) {
        val icon: ImageView = itemView.findViewById(R.id.iv_icon)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val value: TextView = itemView.findViewById(R.id.tv_value)
        val desc: TextView = itemView.findViewById(R.id.tv_desc)
    }
}

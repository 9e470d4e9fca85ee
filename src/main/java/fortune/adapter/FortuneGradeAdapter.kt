/*
 * Shows one row per SubGrade entry, each built from R.layout.item_fortune_grade. setItems swaps in
 * a new list and calls notifyDataSetChanged, and the list view then calls getCount and getView
 * again. getView reuses a row when the list hands one back, and keeps a CategoryViewHolder in the
 * row's tag so the child views are looked up only once. The holder's bind uses the entry's tag to
 * pick the title, icon and accent colour, then fills the progress ring from index and the
 * description from analysis.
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
import com.ralrazo.home.fortune.view.DonutProgress
import com.ralrazo.http.entity.tab.fortune.SubGrade
import com.evtelix.calendar.R

class FortuneGradeAdapter(context: Context) : BaseAdapter() {
    /**
     * Holds the very list passed to setItems, not a copy. It starts empty, so nothing is shown
     * until the first setItems call.
     */
    private var items: List<SubGrade> = mutableListOf()
    private val context: Context = context

    fun setItems(data: List<SubGrade>) {
        this.items = data
        this.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.sizeOrZero()
    }

    override fun getItem(position: Int): SubGrade? {
        return items.getOrNull(position)
    }

    /**
     * The position doubles as the id, so ids refer to new entries once setItems replaces the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: CategoryViewHolder
        val view: View
        // With no row to reuse, a row is inflated and its holder stored in the tag. A reused row
        // must be one inflated here, because its tag is cast back to CategoryViewHolder.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_fortune_grade, null)
            holder = CategoryViewHolder(view)
            view.setTag(holder)
        } else {
            view = convertView
            holder = convertView.getTag() as CategoryViewHolder
        }
        holder.bind(getItem(position))
        return view
    }

    class CategoryViewHolder(itemView: View) {
        private val icon: ImageView
        private val title: TextView
        private val progress: DonutProgress
        private val desc: TextView

        init {
            icon = itemView.findViewById(R.id.iv_icon)
            title = itemView.findViewById(R.id.tv_title)
            progress = itemView.findViewById(R.id.donut_progress)
            desc = itemView.findViewById(R.id.tv_desc)
        }


        /**
         * Takes Any? so it can accept getItem's nullable result. Anything that is not a SubGrade
         * leaves the row's views as they were, and any exception thrown while binding is caught
         * and ignored.
         */
        fun bind(item: Any?) {
            try {
                if (item is SubGrade) {
                    var color: Int
                    // Tag 0 is wealth, 1 is health and 2 is cause; every other value, for example
                    // 3 or -1, falls through to love.
                    when (item.tag) {
                        0 -> {
                            title.text = title.context.getString(R.string.fortune_category_wealth)
                            icon.setImageResource(R.drawable.fortune_grade_wealth)
                            color =
                                ContextCompat.getColor(AppContextHolder.appContext(), R.color.fortune_wealth)
                        }

                        1 -> {
                            title.text = title.context.getString(R.string.fortune_category_health)
                            icon.setImageResource(R.drawable.fortune_grade_health)
                            color =
                                ContextCompat.getColor(AppContextHolder.appContext(), R.color.fortune_health)
                        }

                        2 -> {
                            title.text = title.context.getString(R.string.fortune_category_cause)
                            icon.setImageResource(R.drawable.fortune_grade_cause)
                            color = ContextCompat.getColor(AppContextHolder.appContext(), R.color.fortune_cause)
                        }

                        else -> {
                            title.text = title.context.getString(R.string.fortune_category_love)
                            icon.setImageResource(R.drawable.fortune_grade_love)
                            color = ContextCompat.getColor(AppContextHolder.appContext(), R.color.fortune_love)
                        }
                    }

                    // One colour goes to the ring's finished stroke, its text and its inner bottom
                    // text, so all three match the category.
                    progress.finishedStrokeColor = color
                    progress.textColor = color
                    progress.innerBottomTextColor = color
                    // The ring takes index as a float, so for example index 78 gives progress 78f.
                    progress.progress = item.index.toFloat()

                    desc.text = item.analysis
                }
            } catch (e: Exception) {
            }
        }
    }
}

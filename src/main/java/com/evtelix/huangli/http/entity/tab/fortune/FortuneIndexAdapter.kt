/*
 * Feeds a list of SubIndex rows to an AdapterView, inflating item_fortune_category rows and
 * reusing them through a view holder stored in each row's tag. Callers hand over a list through
 * setData, which only swaps the reference; the adapter itself calls no notifyDataSetChanged.
 * getView looks up the item by position and passes it to the holder. The holder picks the label,
 * icon and bar colour from the item's tag and fills in the score and suggestion text.
 */
package com.evtelix.huangli.http.entity.tab.fortune

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import common.base.app.AppContext
import common.base.util.list.ListUtils

import com.evtelix.calendar.R
import com.evtelix.huangli.view.KiiProgressBar

class FortuneIndexAdapter(val mContext: Context?) : BaseAdapter() {
    private var mData: List<SubIndex>? = null

    override fun getCount(): Int {
        return ListUtils.size(mData)
    }

    override fun getItem(position: Int): SubIndex? {
        return ListUtils.get(mData, position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Rows are built once and then recycled, so a recycled convertView must carry the
     * CategoryFortuneViewHolder set at inflation, or the cast below throws.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView: View
        val viewHolder: CategoryFortuneViewHolder
        if (null == convertView) {
            itemView = View.inflate(mContext, R.layout.item_fortune_category, null)
            viewHolder = CategoryFortuneViewHolder(itemView)
            itemView.tag = viewHolder
        } else {
            itemView = convertView
            viewHolder = convertView.tag as CategoryFortuneViewHolder
        }
        // getItem can yield null, and the holder binds only SubIndex instances, so a null item
        // leaves a recycled row showing the previous item's content.
        viewHolder.onBindViewHolder(getItem(position))
        return itemView
    }

    fun setData(data: List<SubIndex>?) {
        mData = data
    }

    class CategoryFortuneViewHolder(itemView: View) {
        private val mCategoryIconIv: ImageView = itemView.findViewById(R.id.categoryIconIv)
        private val mCategoryTv: TextView = itemView.findViewById(R.id.categoryTv)
        private val mCategoryProgressBar: KiiProgressBar = itemView.findViewById(R.id.categoryProgressBar)
        private val mCategoryProgressTv: TextView = itemView.findViewById(R.id.categoryProgressTv)
        private val mCategorySuggestTv: TextView = itemView.findViewById(R.id.categorySuggestTv)

        /**
         * Takes Any? and acts only on a SubIndex; any exception during binding is swallowed, so
         * the row may keep only the fields set before the failure.
         */
        fun onBindViewHolder(indexItem: Any?) {
            try {
                if (indexItem is SubIndex) {
                    val subIndex = indexItem
                    // Tag 0 maps to wealth, 1 to health and 2 to cause; every other value,
                    // negative ones included, falls to love, so tag 5 renders as a love row.
                    when (subIndex.tag) {
                        0 -> {
                            mCategoryTv.text = mCategoryTv.context.getString(R.string.fortune_category_wealth)
                            mCategoryIconIv.setImageResource(R.drawable.fortune_category_wealth)
                            mCategoryProgressBar.setProgressBarColor(ContextCompat.getColor(AppContext.getContext(), R.color.fortune_wealth))

                        }
                        1 -> {
                            mCategoryTv.text = mCategoryTv.context.getString(R.string.fortune_category_health)
                            mCategoryIconIv.setImageResource(R.drawable.fortune_category_health)
                            mCategoryProgressBar.setProgressBarColor(ContextCompat.getColor(AppContext.getContext(), R.color.fortune_health))
                        }
                        2 -> {
                            mCategoryTv.text = mCategoryTv.context.getString(R.string.fortune_category_cause)
                            mCategoryIconIv.setImageResource(R.drawable.fortune_category_cause)
                            mCategoryProgressBar.setProgressBarColor(ContextCompat.getColor(AppContext.getContext(), R.color.fortune_cause))
                        }
                        else -> {
                            mCategoryTv.text = mCategoryTv.context.getString(R.string.fortune_category_love)
                            mCategoryIconIv.setImageResource(R.drawable.fortune_category_love)
                            mCategoryProgressBar.setProgressBarColor(ContextCompat.getColor(AppContext.getContext(), R.color.fortune_love))
                        }
                    }
                    // The raw index goes straight into the bar and the label, so an index of 78
                    // gives progress 78 and the text "78分".
                    mCategoryProgressBar.progress = subIndex.index
                    mCategoryProgressTv.text = subIndex.index.toString() + "分"
                    // An empty analysis clears the suggestion text on the row.
                    if (!TextUtils.isEmpty(subIndex.analysis)) {
                        mCategorySuggestTv.text = subIndex.analysis
                    } else {
                        mCategorySuggestTv.text = ""
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}

/*
 * Turns each HeaderCard in the list into a blank view as wide as the parent and 10 dp tall. The
 * holder is an anonymous subclass, since the view holds no children.
 */
package spacer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util2.DensityUtils
import app.weather.model.HeaderCard
import ui.adapter.ActivityAdapter

/**
 * Binds a HeaderCard as an empty 10 dp gap.
 */
class SpacerBinder : ActivityAdapter<HeaderCard, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = View(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(10f))
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * Nothing to bind: the item's fields are never read, so a recycled gap needs no reset.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: HeaderCard) {
    }
}

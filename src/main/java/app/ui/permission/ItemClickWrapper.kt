/*
 * Runs PermissionGuide before each item click, then forwards the original parent, view, position
 * and id to the wrapped listener.
 */
package app.ui.permission

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener

internal class ItemClickWrapper(listener: OnItemClickListener) : OnItemClickListener {
    val mListener: OnItemClickListener

    init {
        this.mListener = listener
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        PermissionGuide.showGuide(view?.context, next = {
            mListener.onItemClick(parent, view, position, id)
        })
    }
}

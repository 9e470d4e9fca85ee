/*
 * Routes each click through PermissionGuide first, then runs the base wrapper's onClick with the
 * same view.
 */
package app.ui.permission

import android.view.View
import click.ClickListenerWrapper

class SuperClickWrapper internal constructor(private val mListener: View.OnClickListener) :
    ClickListenerWrapper(mListener) {
    override fun onClick(v: View?) {
        PermissionGuide.showGuide(v?.context, next = {
            super@SuperClickWrapper.onClick(v)
        })
    }
}

package ad.show

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * Shows a loaded interstitial view over the activity in a full-screen dialog. For the first
 * forceShowDuration seconds the back key does not close it; the view's own close mark always does.
 */
class AdShowController(
    private val activity: Activity,
    private val adView: View,
    private val forceShowDuration: Int
) {
    private var dialog: Dialog? = null
    private val handler = Handler(Looper.getMainLooper())

    fun show() {
        if (dialog != null || activity.isFinishing) return
        (adView.parent as? ViewGroup)?.removeView(adView)
        val d = Dialog(activity)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(adView)
        d.window?.setBackgroundDrawable(ColorDrawable(Color.argb(160, 0, 0, 0)))
        d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        d.setCanceledOnTouchOutside(false)
        d.setCancelable(forceShowDuration <= 0)
        if (forceShowDuration > 0) {
            handler.postDelayed({ d.setCancelable(true) }, forceShowDuration * 1000L)
        }
        dialog = d
        d.show()
    }

    fun dismiss() {
        handler.removeCallbacksAndMessages(null)
        val d = dialog ?: return
        dialog = null
        if (d.isShowing) d.dismiss()
        (adView.parent as? ViewGroup)?.removeView(adView)
    }
}

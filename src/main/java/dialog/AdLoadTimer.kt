package dialog

import android.app.Activity

/** The loading dialog shown over the activity while a reward video loads. */
class AdLoadTimer(private val activity: Activity?) {
    private var dialog: LoadingDialog? = null

    fun start() {
        if (activity == null || activity.isFinishing || dialog != null) return
        dialog = LoadingDialog(activity).setMessage("加载中…").setCancelable(false)
        dialog?.show()
    }

    fun cancel() {
        dialog?.dismiss()
        dialog = null
    }
}

package core.base.ad.lock.launch

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build

/**
 * When the user leaves the lock-screen page while the keyguard still holds, asks the system for
 * its unlock prompt (API 26 and up; below, the page's FLAG_DISMISS_KEYGUARD does it).
 */
object KeyguardHelper {
    fun restart(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        try {
            (activity.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)
                ?.requestDismissKeyguard(activity, null)
        } catch (ignored: Throwable) {
        }
    }
}

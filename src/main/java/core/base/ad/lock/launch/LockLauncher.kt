package core.base.ad.lock.launch

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Starts the lock-screen page while the screen is locked: through a PendingIntent, which the
 * system lets through from the background, else by a plain start.
 */
object LockLauncher {
    fun start(context: Context?, intent: Intent) {
        if (context == null) return
        try {
            PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE).send()
        } catch (e: Throwable) {
            try {
                context.startActivity(intent)
            } catch (ignored: Throwable) {
            }
        }
    }
}

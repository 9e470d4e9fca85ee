/*
 * A variant of the hot search screen that can show above the lock screen and keeps the display on
 * while it is visible.
 */
package com.sdk.adsdk.infoflow.hotsearch

import android.content.Context
import android.content.Intent
import android.view.WindowManager
import app.device.BuildFlags
import app.ui.ScreenOnKeeper

class LockHotSearchActivity: HotSearchActivity() {

    // Lets the page show above the lock screen
    override fun configureWindow() {
        val window = window
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            // setShowWhenLocked is the activity-level call, used where BuildFlags reports support.
            // The window flags above are added in every case.
            if (BuildFlags.supportsShowWhenLocked) {
                setShowWhenLocked(true)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The keep-on request started here is cancelled in onStop, so it lasts only while the
        // activity is started.
        ScreenOnKeeper.keepScreenOn(this, 60000)
    }

    override fun onStop() {
        super.onStop()
        ScreenOnKeeper.cancel(this)
    }

    companion object {
        fun start(context: Context?) {
            if (context != null) {
                try {
                    val intent = Intent(context, LockHotSearchActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (ignore: Throwable) {
                }
            }
        }
    }
}

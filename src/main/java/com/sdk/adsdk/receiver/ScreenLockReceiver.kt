package com.sdk.adsdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.config.AdLockStore

/**
 * Hears the screen come on, the user unlock and the charger plug in (AdSdkInitializer registers
 * it), and opens the lock-screen ad page as the server's AdLock settings allow: at most showCount
 * times a day, showInterval seconds apart, on power only when registerPowerConnected is 1. The
 * page is started by name and only where the app declares it.
 */
class ScreenLockReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val lock = AdLockStore.get() ?: return
        if (intent?.action == Intent.ACTION_POWER_CONNECTED && lock.registerPowerConnected != 1) return
        val now = System.currentTimeMillis()
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val day = now / DAY_MILLIS
        val shownToday = if (prefs.getLong(KEY_DAY, -1) == day) prefs.getInt(KEY_COUNT, 0) else 0
        if (shownToday >= lock.showCount) return
        if (now - prefs.getLong(KEY_LAST, 0) < lock.showInterval * 1000L) return
        val page = Intent().setClassName(context, LOCK_PAGE)
            .putExtra("key_start_time", now)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        if (page.resolveActivity(context.packageManager) == null) return
        context.startActivity(page)
        prefs.edit().putLong(KEY_DAY, day).putInt(KEY_COUNT, shownToday + 1).putLong(KEY_LAST, now).apply()
    }

    private companion object {
        const val LOCK_PAGE = "com.evtelix.adsdk.adlock.view.AdLockActivity"
        const val PREFS = "ad_lock"
        const val KEY_DAY = "day"
        const val KEY_COUNT = "count"
        const val KEY_LAST = "last"
        const val DAY_MILLIS = 24 * 3600 * 1000L
    }
}

package app.cache.clean

import appbase.AppContextHolder
import com.bumptech.glide.Glide

/**
 * Drops the images cached on disk once the ad server has sent new lock-screen settings, so that
 * the lock-screen pages load their pictures afresh. Runs on the caller's (worker) thread.
 */
object CacheCleaner {
    fun clean() {
        val context = AppContextHolder.getContext() ?: return
        runCatching { Glide.get(context).clearDiskCache() }
    }
}

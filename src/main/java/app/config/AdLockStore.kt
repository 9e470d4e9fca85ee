package app.config

import app.cache.VersionedJsonCache
import com.sdk.adsdk.entity.InitConfig

/**
 * The lock-screen ad's settings from the ad server's init config, kept on disk.
 */
object AdLockStore {
    private const val CACHE_KEY = "cache_key_ad_lock"

    fun update(lock: InitConfig.AdLock) {
        VersionedJsonCache.putJson(CACHE_KEY, lock)
    }

    /** The last settings the server sent, or null before any came. */
    fun get(): InitConfig.AdLock? = VersionedJsonCache.getBean(CACHE_KEY, InitConfig.AdLock::class.java)
}

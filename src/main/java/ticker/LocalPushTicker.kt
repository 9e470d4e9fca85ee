package ticker

/**
 * Work that LocalPushManager runs on each heartbeat, off the main thread.
 */
interface LocalPushTicker {
    fun onCreate()

    /** [tick] counts the heartbeats from 0. */
    fun onTick(tick: Long)

    fun onDestroy()
}

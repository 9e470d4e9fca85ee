package ticker

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The heartbeat of the local pushes: once scheduled, it calls its ticker every interval (in
 * seconds) on one background thread, until stopped.
 */
class LocalPushManager {
    private var ticker: LocalPushTicker? = null
    private var intervalSeconds = 0L
    private var executor: ScheduledExecutorService? = null
    private var tick = 0L

    @Synchronized
    fun attachScheduler(ticker: LocalPushTicker): LocalPushManager {
        this.ticker = ticker
        return this
    }

    @Synchronized
    fun schedule(intervalSeconds: Long) {
        this.intervalSeconds = intervalSeconds
        start()
    }

    @Synchronized
    fun isRunning(): Boolean = executor != null

    /** Starts the heartbeat when a ticker and an interval are set and it isn't running yet. */
    @Synchronized
    fun start() {
        val ticker = ticker ?: return
        if (executor != null || intervalSeconds <= 0) return
        ticker.onCreate()
        tick = 0
        executor = Executors.newSingleThreadScheduledExecutor().apply {
            scheduleWithFixedDelay({
                try {
                    ticker.onTick(tick++)
                } catch (e: Exception) {
                    // One failed tick must not end the heartbeat; the next tick runs as planned.
                }
            }, 0, intervalSeconds, TimeUnit.SECONDS)
        }
    }

    @Synchronized
    fun stop() {
        executor?.shutdownNow() ?: return
        executor = null
        ticker?.onDestroy()
    }
}

/*
 * Tracks a session window using timestamps held in the companion, so every tracker instance shares
 * them. As a ticker callback it stamps the start on creation, and on each tick it records the
 * event time, may restart the window and flushes the reporter while in the foreground.
 */
package session

import app.lifecycle.ActivityLifecycleHelper
import app.report.SessionReporter
import ticker.LocalPushManager as SessionManager
import ticker.LocalPushTicker as SessionCallback

class SessionTracker : SessionCallback {

    override fun onTick(tick: Long) {
        // The tick count is ignored; each heartbeat reads the current clock.
        updateTimestamp(System.currentTimeMillis())
    }

    override fun onCreate() {
        lastEventTime = System.currentTimeMillis()
        sessionStartTime = lastEventTime
    }

    override fun onDestroy() = Unit

    companion object {
        @Volatile
        private var lastEventTime: Long = 0L

        @Volatile
        private var sessionStartTime: Long = 0L

        private val sessionLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SessionManager() }

        /**
         * An unstarted session counts as valid. Otherwise it is valid within 8000 ms of the start:
         * with a start of 10000, a time of 17500 gives 7500 and is valid, while 18500 is not.
         */
        fun isSessionValid(): Boolean {
            if (sessionStartTime == 0L) {
                return true
            }
            return System.currentTimeMillis() - sessionStartTime <= 8000L
        }

        fun getSessionManager() = sessionLazy.value

        @Synchronized
        private fun updateTimestamp(timestamp: Long) {
            // With a last event at 10000 and a tick at 15000, the gap is 5000, inside the
            // inclusive range, so the start moves to 15000; a gap of 3000 or 9000 leaves the start
            // alone.
            val sinceLastEvent = timestamp - lastEventTime
            lastEventTime = timestamp
            // a gap of 4 to 8 seconds since the previous event restarts the session window
            if (sinceLastEvent in 4000..8000) {
                sessionStartTime = timestamp
            }
            if (ActivityLifecycleHelper.isForeground()) {
                SessionReporter.flush(true)
            }
        }

        fun startSessionIfNeeded() {
            // Scheduling is skipped while the shared manager reports that it is running.
            if (!getSessionManager().isRunning()) {
                getSessionManager().attachScheduler(SessionTracker()).schedule(6)
            }
        }
    }
}

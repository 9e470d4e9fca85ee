/*
 * Runs local pushes from a periodic tick. Once per day it loads the push config from the server;
 * on later ticks inside the config's time window it sends at most one due message per tick through
 * the matching LocalPushStrategy. Fields carry state between ticks: the fetch times, the config
 * and whether today's limit is used up. triggerPushSchedule attaches a new scheduler to the shared
 * LocalPushManager.
 */
package localpush

import app.api.ApiProvider
import app.cache.VersionedJsonCache
import com.ralrazo.http.entity.LocalPushConfig
import app.notification.NotificationHelper
import app.prefs.AppRecordPrefs
import app.prefs.LocalPushPrefs
import app.prefs.StartupConfigStore
import ticker.LocalPushManager
import ticker.LocalPushTicker
import app.navigation.CalendarUtils
import java.util.TimeZone
import kotlin.math.max

/**
 * 本地推送管理类
 */
class LocalPushScheduler : LocalPushTicker {

    /**
     * Seconds after local midnight within which a day's first fetch is put off to a random moment;
     * 18000 s is 05:00.
     */
    private val MAX_TIME_LIMIT: Int = 18000
    private val timeZoneOffset = TimeZone.getDefault().rawOffset
    /**
     * Set in onCreate to the time the app went to the background, so no push goes out sooner than
     * pushInterval after that.
     */
    private var lastPushTime = 0L
    private var lastFetchTime: Long = 0
    private var lastAttemptTime: Long = 0
    private var config: LocalPushConfig? = null
    /**
     * Set when today's count would exceed dailyTimes; while it is set and the day has not changed
     * since the last fetch, onTick returns at once.
     */
    private var dailyLimitReached = false
    private var pushEnabled = false
    private var targetSecond = 0
    @Volatile
    private var isRunning = false

    override fun onTick(tick: Long) {
        if (isRunning) {
            return
        }
        if (!pushEnabled || (dailyLimitReached && CalendarUtils.isSameDay(System.currentTimeMillis(), lastFetchTime))) {
            return
        }
        isRunning = true
        // Cleared even when the tick throws, or every later tick would be skipped.
        try {
            runTick()
        } finally {
            isRunning = false
        }
    }

    private fun runTick() {
        if (lastFetchTime <= 0) {
            lastFetchTime = LocalPushPrefs.getLastFetchSuccessTime()
        }
        val now = System.currentTimeMillis()
        val isSameDay = CalendarUtils.isSameDay(now, lastFetchTime)
        // 本地时区当天已过去的毫秒数
        val secondStamp = (now + timeZoneOffset) % 86400000L
        // Once today's config has been fetched, the cached copy is used and this tick only sends;
        // a fetch happens only if no copy can be loaded.
        if (isSameDay) {
            if (config == null) {
                config = VersionedJsonCache.getBean("cache_key_local_push_config", LocalPushConfig::class.java)
            }
            if (config != null) {
                pushDueMessages(now)
            } else {
                fetchConfig(now)
            }
            // Clearing the target makes the next day's first fetch pick a new random second.
            targetSecond = 0
        } else {
            val second = secondStamp / 1000L
            if (second < MAX_TIME_LIMIT) {
                // 凌晨 5 点前随机选取拉取配置的时刻
                if (targetSecond <= 0) {
                    // E.g. a target of 7200 holds the fetch back until 02:00 local; from 05:00 on,
                    // the fetch runs at once.
                    targetSecond = (1..MAX_TIME_LIMIT).random()
                }
                if (second >= targetSecond) {
                    fetchConfig(now)
                }
            } else {
                fetchConfig(now)
            }
            // A new day clears the limit and removes the previous day's notifications.
            dailyLimitReached = false
            cancelAllPushes()
        }
    }

    /**
     * These ids are the pushIds of the strategies for message types 1 to 8.
     */
    fun cancelAllPushes() {
        NotificationHelper.cancelNotification(20201201)
        NotificationHelper.cancelNotification(20201202)
        NotificationHelper.cancelNotification(20201203)
        NotificationHelper.cancelNotification(20201204)
        NotificationHelper.cancelNotification(20201205)
        NotificationHelper.cancelNotification(20201206)
        NotificationHelper.cancelNotification(20201207)
        NotificationHelper.cancelNotification(20201208)
    }

    override fun onCreate() {
        lastPushTime = AppRecordPrefs.switchToBackgroundTime
        pushEnabled = NotificationHelper.areNotificationsAllowed()
    }

    override fun onDestroy() {
    }

    private fun fetchConfig(now: Long) {
        if (lastAttemptTime <= 0) {
            lastAttemptTime = LocalPushPrefs.getLastFetchFailTime()
        }
        // 拉取失败后 10 分钟内不再重试
        if (now - lastAttemptTime < 600000L) {
            return
        }

        val response = runCatching {
            ApiProvider.getApi().fetchLocalPushConfig().execute()
        }.getOrNull()
        config = response?.data
        // A success stamps lastFetchTime, which runTick's same-day check compares against; a
        // failure stamps the ten-minute retry wait instead. An exception from the call counts as a
        // failure.
        if (config != null) {
            lastFetchTime = now
            LocalPushPrefs.setLastFetchSuccessTime(lastFetchTime)
            VersionedJsonCache.putJson("cache_key_local_push_config", config)
        } else {
            lastAttemptTime = now
            LocalPushPrefs.setLastFetchFailTime(lastAttemptTime)
        }
    }

    private fun pushDueMessages(now: Long) {
        val config = this.config ?: return

        val secondStamp = (now + timeZoneOffset) % 86400000L
        val second = secondStamp / 1000L
        // Config times are seconds after local midnight; e.g. in UTC+8, 09:30 local gives 34200,
        // which must lie in startTime..endTime inclusive.
        if ( second !in config.startTime .. config.endTime) {
            return
        }

        val stats = LocalPushPrefs.getTodayLocalPushStats()
        var sendCount = stats.first
        val lastSpecPushTime = stats.second

        // stats holds today's sent count and the last send time; a last send on another day
        // restarts the count. E.g. stats (3, today) with dailyTimes 3 gives 4 > 3, so the flag is
        // set and nothing is sent.
        if (lastSpecPushTime <= 0 || !CalendarUtils.isSameDay(now, lastSpecPushTime)) {
            sendCount = 1
        } else {
            sendCount += 1
        }

        if (sendCount > config.dailyTimes) {
            dailyLimitReached = true
            return
        }

        // pushInterval is in seconds, measured from the later of the background time and the last
        // recorded send.
        val interval = config.pushInterval * 1000L
        val lastPush = max(lastPushTime, lastSpecPushTime)
        if (now - interval < lastPush) {
            return
        }

        // E.g. with todayTimeLimit 72000, a tick at 21:00 (75600) is late, so the fortune and
        // weather pushes show tomorrow.
        val isLate = second > config.todayTimeLimit
        // Messages are tried in list order, and a type for which isLocalPushSentAfter(type, now)
        // holds is skipped. The first strategy that returns true is recorded and ends the tick;
        // unknown types count as failures.
        config.pushMsgList?.forEach { pushMsg ->
            if (pushMsg == null) {
                return@forEach
            }
            if (LocalPushPrefs.isLocalPushSentAfter(pushMsg.type, now)) {
                return@forEach
            }
            val strategy: LocalPushStrategy? = when (pushMsg.type) {
                1 -> FortunePush()
                2 -> WeatherPush()
                3 -> ShichenPush()
                4 -> DreamPush()
                5 -> CesuanPush()
                6 -> DailyTipsPush()
                7 -> CustomPush()
                8 -> HistoryTodayPush()
                9 -> AdPrayPush()
                else -> null
            }
            val success = strategy?.trySend(pushMsg, isLate) ?: false
            if (success) {
                LocalPushPrefs.recordLocalPush(pushMsg.type, now)
                return
            }
        }
    }

    companion object {
        private val managerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LocalPushManager()
        }

        val manager: LocalPushManager by managerLazy

        fun runScheduler() {
            manager.start()
        }

        fun triggerPushSchedule() {
            // Nothing is scheduled before privacy is agreed, when the heartbeat is not positive,
            // or while the manager already runs, so repeat calls do not attach a second scheduler.
            if (!StartupConfigStore.isPrivacyAgreed()) {
                return
            }
            val heartbeatInterval = StartupConfigStore.getHeartbeatInterval().let {
                if (it <= 0 || manager.isRunning()) {
                    null
                } else {
                    it
                }
            }
            if (heartbeatInterval != null) {
                manager.attachScheduler(LocalPushScheduler()).schedule(heartbeatInterval.toLong())
            }
        }
    }
}

package app.analytics

import android.content.Context
import app.thread.ThreadUtils
import appbase.AppContextHolder
import appbase.AppInfo
import app.device.DeviceInfo
import app.util2.Logger
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.util.Stack
import java.util.concurrent.locks.ReentrantLock

/**
 * Umeng analytics: SDK setup, OAID lookup and page/session tracking.
 * Asynchronous page calls wait on a shared page stack before reporting.
 */
object UmengAnalytics {

    private val pageStack = Stack<String>()
    private val pageLock = ReentrantLock()

    fun init() {
        // Any SDK error is swallowed so that startup continues.
        try {
            UMConfigure.init(
                /* context   = */ AppContextHolder.getContext(),
                /* appKey    = */ "YOUR_UMENG_APP_KEY",
                /* channel   = */ AppInfo.getChannel(),
                /* deviceType = */ UMConfigure.DEVICE_TYPE_PHONE,
                /* secret     = */ null,
            )
            // Pages are reported only through trackPageStart and trackPageEnd. The delayed fetch
            // has no callback and only fills the DeviceInfo cache.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
            // Fetch the OAID 500 ms after startup.
            ThreadUtils.runDelayed({ fetchOaid() }, 500)
        } catch (e: Throwable) {
        }
    }

    /**
     * Pass the OAID to [callback].
     *
     * A cached non-blank value is passed directly. Otherwise it is requested from
     * Umeng, stored via [DeviceInfo.setOaid] and then passed to [callback].
     * Errors are swallowed.
     */
    fun fetchOaid(callback: ((String?) -> Unit)? = null) {
        val cached = DeviceInfo.getOaid()
        // A blank cached value counts as missing and triggers a new request.
        if (!cached.isNullOrBlank()) {
            callback?.invoke(cached)
            return
        }
        try {
            // The callback runs only if Umeng delivers a result; if this call throws, it is never
            // invoked.
            UMConfigure.getOaid(AppContextHolder.getContext()) { result ->
                try {
                    Logger.log("UMENG_TEST_DEVICE", "oaid: $result")
                    // Stored even when null or blank, so a later call requests it again.
                    DeviceInfo.setOaid(result)
                    callback?.invoke(result)
                } catch (e: Throwable) {
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * The forced path skips the page stack, so it neither waits nor pops.
     */
    fun trackPageEnd(page: String?, forceSync: Boolean) {
        if (page.isNullOrBlank()) return
        if (forceSync) {
            try { MobclickAgent.onPageEnd(page) } catch (e: Throwable) {}
        } else {
            ThreadUtils.runAsync { endPage(page) }
        }
    }

    /**
     * Waits about 2.9 s (29 sleeps of 100 ms) for this page to reach the top of the stack. After
     * that it reports the end anyway.
     */
    private fun endPage(nPage: String?) {
        var count = 0
        while (true) {
            pageLock.lock()
            // Both exits leave the lock held, including the one at timeout.
            if ((pageStack.isEmpty() || nPage != pageStack.peek()) && ++count < 30) {
                // Page not fully started yet — release lock, wait briefly, retry
                pageLock.unlock()
                try { Thread.sleep(100) } catch (e: Throwable) { /* ignore */ }
            } else {
                break
            }
        }
        // At this point the lock is held by this thread
        try {
            // Pops only on a match, so an end that timed out leaves the stack unchanged.
            if (!pageStack.isEmpty() && nPage == pageStack.peek()) {
                pageStack.pop()
            }
            MobclickAgent.onPageEnd(nPage)
        } catch (e: Throwable) {
            /* ignore */
        } finally {
            pageLock.unlock()
        }
    }

    fun trackPageStart(page: String?, forceSync: Boolean) {
        if (page.isNullOrBlank()) return
        if (forceSync) {
            try { MobclickAgent.onPageStart(page) } catch (e: Throwable) {}
        } else {
            ThreadUtils.runAsync { startPage(page) }
        }
    }

    /**
     * Waits about 2.9 s for the stack to empty, then pushes anyway, so a timeout can leave more
     * than one entry.
     */
    private fun startPage(nPage: String) {
        var count = 0
        val lock = pageLock
        val stack = pageStack
        while (true) {
            lock.lock()
            if (!stack.isEmpty() && ++count < 30) {
                // Another page is mid-transition — release, wait briefly, retry
                lock.unlock()
                try { Thread.sleep(100) } catch (e: Throwable) { /* ignore */ }
            } else {
                break
            }
        }
        // Lock is held by this thread
        try {
            // Pushed before the lock is released, so a waiting endPage finds this page on top.
            stack.push(nPage)
            MobclickAgent.onPageStart(nPage)
        } catch (e: Throwable) {
            /* ignore */
        } finally {
            lock.unlock()
        }
    }

    fun pauseSession(context: Context?) {
        if (context == null) return
        try { MobclickAgent.onPause(context) } catch (e: Throwable) {}
    }

    fun resumeSession(context: Context?) {
        if (context == null) return
        try { MobclickAgent.onResume(context) } catch (e: Throwable) {}
    }

    /**
     * Uses the same key and channel as init, without device type or secret.
     */
    fun preInit() {
        try {
            UMConfigure.preInit(
                AppContextHolder.getContext(),
                "YOUR_UMENG_APP_KEY",
                AppInfo.getChannel(),
            )
        } catch (e: Throwable) {
        }
    }
}

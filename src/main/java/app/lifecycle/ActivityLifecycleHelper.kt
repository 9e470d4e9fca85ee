package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the app's screens once registered with the Application: which are alive, whether one is
 * started (the app is in the foreground), and hands a screen's resume, pause and destroy on to the
 * callbacks registered for it. A screen's callbacks are dropped when it is destroyed.
 */
object ActivityLifecycleHelper : Application.ActivityLifecycleCallbacks {

    interface LifecycleCallback {
        fun onResume()
        fun onPause()
        fun onDestroy()
    }

    @JvmStatic
    val instance: ActivityLifecycleHelper
        get() = this

    private val callbacks = HashMap<Activity, MutableList<LifecycleCallback>>()
    private val alive = ArrayList<Activity>()
    private var startedCount = 0

    @JvmStatic
    fun register(activity: Activity?, callback: LifecycleCallback?) {
        if (activity == null || callback == null) return
        val list = callbacks.getOrPut(activity) { ArrayList() }
        if (callback !in list) list.add(callback)
    }

    @JvmStatic
    fun isForeground(): Boolean = startedCount > 0

    /** Whether a screen of this class is alive (created and not yet destroyed). */
    @JvmStatic
    fun isAlive(clazz: Class<out Activity>): Boolean =
        alive.any { it.javaClass == clazz && !it.isFinishing }

    private fun each(activity: Activity, action: (LifecycleCallback) -> Unit) {
        callbacks[activity]?.toList()?.forEach(action)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        alive.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) = each(activity) { it.onResume() }

    override fun onActivityPaused(activity: Activity) = each(activity) { it.onPause() }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        each(activity) { it.onDestroy() }
        callbacks.remove(activity)
        alive.remove(activity)
    }
}

/*
 * Keeps an activity's screen on for a limited time by setting FLAG_KEEP_SCREEN_ON and posting a
 * delayed main-looper task that clears it. One task per activity is stored in a map keyed by the
 * activity's hashCode, so repeated calls reuse and reschedule it. cancel and release stop the
 * pending task without clearing the flag; only release drops the map entry.
 */
package app.ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * 保持屏幕常亮管理器。
 */
object ScreenOnKeeper {

    val handler = Handler(Looper.getMainLooper())
    val activityTasks = ConcurrentHashMap<Int, ClearFlagTask>()

    class ClearFlagTask(activity: Activity) : Runnable {
        // Held weakly so a pending task does not keep a finished activity reachable; if the
        // activity is gone, run does nothing.
        val activityRef = WeakReference(activity)

        override fun run() {
            val activity = activityRef.get() ?: return
            activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * 保持屏幕常亮指定时间。
     */
    fun keepScreenOn(activity: Activity?, durationMs: Long) {
        if (activity == null || durationMs <= 0) return
        activity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        var task = activityTasks[activity.hashCode()]
        if (task == null) {
            task = ClearFlagTask(activity)
        }
        // Removing first restarts the timer: a call with 5000 ms, then another with 5000 ms after
        // 3000 ms, clears the flag 8000 ms after the first call.
        handler.removeCallbacks(task)
        handler.postDelayed(task, durationMs)
        activityTasks[activity.hashCode()] = task
    }

    /**
     * 取消待执行的清除常亮任务。
     */
    fun cancel(activity: Activity?) {
        if (activity == null) return
        val task = activityTasks[activity.hashCode()]
        if (task != null) {
            handler.removeCallbacks(task)
        }
    }

    /**
     * 释放任务（不清除 FLAG）。
     */
    fun release(activity: Activity?) {
        if (activity == null) return
        val task = activityTasks[activity.hashCode()]
        if (task != null) {
            handler.removeCallbacks(task)
            activityTasks.remove(activity.hashCode())
        }
    }
}

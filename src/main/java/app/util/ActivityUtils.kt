package app.util

import android.app.Activity

/**
 * Whether a screen can still be used: there is one, and it is neither finishing nor destroyed.
 * isAlive, isActivityAlive and isActivityValid are that one check under the names the callers use.
 */
object ActivityUtils {
    @JvmStatic
    fun isAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean = isAlive(activity)

    @JvmStatic
    fun isActivityValid(activity: Activity?): Boolean = isAlive(activity)
}

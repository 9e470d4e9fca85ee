package app.util2

import android.content.Context
import android.net.ConnectivityManager

import appbase.AppContextHolder

/**
 * 网络相关工具类
 */
object NetworkUtil {
    val networkType: Int
        /**
     * 获取网络类型WIFI、MOBILE
     * @return ConnectivityManager.TYPE_WIFI ...，不可用时为 -1
     */
        get() {
            try {
                // A missing context, a service that is not a ConnectivityManager, or no available
                // active network all give -1.
                val cm = AppContextHolder.getContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager?
                val info = cm?.activeNetworkInfo?.takeIf { it.isAvailable }
                return info?.type ?: -1
            } catch (e: Throwable) {
                /* no op */
            }
            return -1
        }

    /**
     * Both checks are false when no network is available, since networkType is then -1.
     * 是否是 移动网络
     */
    @JvmStatic
    fun isMobileNetwork(): Boolean = networkType == ConnectivityManager.TYPE_MOBILE

    /**
     * 是否是wifi
     */
    @JvmStatic
    fun isWifiNetwork(): Boolean = networkType == ConnectivityManager.TYPE_WIFI

    /**
     * 获取网络状态
     * @return TRUE：可用; FALSE:不可用
     */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        try {
            // Any exception counts as no network.
            val cm = AppContextHolder.getContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager?
            val info = cm?.activeNetworkInfo?.takeIf { it.isAvailable }
            return info != null
        } catch (e: Throwable) {
            /* no op */
        }
        return false
    }
}

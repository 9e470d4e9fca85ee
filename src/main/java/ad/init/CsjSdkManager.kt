/*
 * Wraps the TTAdSdk library. init builds a TTAdConfig from the app id and remote settings,
 * initializes and starts the SDK, and then calls the DurationParser's onComplete whatever the
 * start outcome. buildConfig attaches a TTCustomController that answers the SDK's permission and
 * device queries from PermissionChecker and DeviceInfo. Later calls go through getAdManager, which
 * returns null until the SDK reports a successful init, so tryShowInstallDialog returns false
 * before then.
 */
package ad.init

import android.app.Activity
import android.app.Application
import app.config.PermissionChecker
import app.config.RemoteAdConfig
import app.device.DeviceInfo
import appbase.AppInfo
import app.util2.Logger
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController

internal object CsjSdkManager {
    fun init(application: Application?, csjAppId: String?, callback: DurationParser?) {
        try {
            // A null application or blank id returns before touching the SDK, and in that case the
            // callback is never invoked.
            if (application == null || csjAppId.isNullOrBlank()) {
                return
            }
            val adConfig = buildConfig(csjAppId)
            TTAdSdk.init(application, adConfig)
            TTAdSdk.start(object : TTAdSdk.Callback {
                override fun success() {
                    callback?.onComplete()
                    Logger.info("CSJSdkManager", "success")
                }

                // Failure reports completion just as success does, so onComplete means start has
                // finished, not that it worked.
                override fun fail(code: Int, msg: String?) {
                    callback?.onComplete()
                    Logger.info("CSJSdkManager", "fail")
                }
            })
        } catch (_: Throwable) {
        }
    }

    private fun buildConfig(csjAppId: String?): TTAdConfig {
        return TTAdConfig.Builder()
            .appId(csjAppId)
            .appName(AppInfo.getAppName())
            .useMediation(false)
            .debug(AppInfo.isDebug())
            .titleBarTheme(0)
            .allowShowNotify(true)
            .directDownloadNetworkType(
                *(if (RemoteAdConfig.isDirectDownloadDisabled()) IntArray(0) else intArrayOf(
                    4, 6, 5, 3, 2, 1
                ))
            )
            .useTextureView(true)
            .supportMultiProcess(false)
            .customController(object : TTCustomController() {
                override fun isCanUseLocation(): Boolean {
                    return PermissionChecker.isLocationGranted()
                }

                override fun isCanUsePhoneState(): Boolean {
                    return PermissionChecker.isPhoneStateGranted()
                }

                override fun getDevOaid(): String {
                    return DeviceInfo.getOaid()
                }

                override fun isCanUseWriteExternal(): Boolean {
                    return PermissionChecker.isWriteExternalGranted()
                }

                // alist and isCanUseWifiState return true without consulting PermissionChecker.
                override fun alist(): Boolean {
                    return true
                }

                override fun isCanUseWifiState(): Boolean {
                    return true
                }
            })
            .build()
    }

    fun getAdManager(): TTAdManager? =
        if (!TTAdSdk.isInitSuccess()) {
            null
        } else {
            TTAdSdk.getAdManager()
        }

    /**
     * Returns false when the manager is unavailable, when the SDK call returns false, or when it
     * throws. The lambda forwards the dialog's close to onDialogClosed.
     */
    fun tryShowInstallDialog(activity: Activity, callback: InstallDialogCallback?): Boolean {
        return try {
            getAdManager()?.tryShowInstallDialogWhenExit(
                activity
            ) { invokeCallback(callback) } ?: false
        } catch (t: Throwable) {
            false
        }
    }

    private fun invokeCallback(callback: InstallDialogCallback?) {
        callback?.onDialogClosed()
    }
}

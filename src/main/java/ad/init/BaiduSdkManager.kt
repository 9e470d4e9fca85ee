/*
 * Initializes the Baidu ad SDK when a Baidu app id is supplied, passing the app name, debug flag
 * and wxAppId, and logs the init result. Any exception from the builder or init is caught and
 * dropped so the caller's startup sequence continues.
 */
package ad.init

import android.app.Application
import appbase.AppInfo
import app.util2.Logger
import com.baidu.mobads.sdk.api.BDAdConfig
import com.baidu.mobads.sdk.api.BDDialogParams

internal object BaiduSdkManager {
    fun init2(application: Application, baiduAppId: String?, wxAppId: String?) {
        try {
            // A null or blank id skips the SDK entirely.
            if (baiduAppId.isNullOrBlank()) {
                return
            }
            BDAdConfig.Builder()
                .setAppName(AppInfo.getAppName())
                .setAppsid(baiduAppId)
                .setDialogParams(
                    BDDialogParams.Builder()
                        .setDlDialogType(0)
                        .setDlDialogAnimStyle(0)
                        .build()
                )
                .setDebug(AppInfo.isDebug())
                .setWXAppid(wxAppId)
                .setBDAdInitListener(object : BDAdConfig.BDAdInitListener {
                    // The listener only logs; neither outcome is reported back to
                    // AdSdkInitializer.
                    override fun fail() {
                        Logger.info("BDSdkManager", "fail")
                    }

                    override fun success() {
                        Logger.info("BDSdkManager", "success")
                    }
                }).build(application).init()
        } catch (_: Throwable) {
        }
    }
}

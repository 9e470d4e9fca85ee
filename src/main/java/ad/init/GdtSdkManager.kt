/*
 * Configures the GDT ad SDK. init registers the app id in single-process mode and applies a
 * positive channel from RemoteAdConfig. setWxOpenId attaches the id as extra user data.
 * showInstallDialog asks the SDK manager for its open-or-install dialog. Each SDK call is wrapped
 * so that exceptions are swallowed.
 */
package ad.init

import android.app.Application
import app.config.RemoteAdConfig
import com.qq.e.ads.cfg.MultiProcessFlag
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting

internal object GdtSdkManager {
    fun init(application: Application, gdtAppId: String?) {
        if (gdtAppId.isNullOrBlank()) {
            return
        }
        try {
            MultiProcessFlag.setMultiProcess(false)
            GDTAdSdk.init(application, gdtAppId)
            val value = RemoteAdConfig.getChannel()
            // Only values above zero are applied; zero or a negative value leaves the SDK's
            // channel setting untouched.
            val channel = if (value > 0) value else null
            if (channel != null) {
                GlobalSetting.setChannel(channel)
            }
        } catch (_: Throwable) {
        }
    }

    fun setWxOpenId(wxOpenId: String?) {
        if (wxOpenId.isNullOrBlank()) {
            return
        }
        try {
            GlobalSetting.setExtraUserData(mapOf("wxopenid" to wxOpenId))
        } catch (_: Throwable) {
        }
    }

    fun showInstallDialog(callback: InstallDialogCallback?): Boolean {
        var result = 0
        try {
            result = GDTAdSdk.getGDTAdManger().showOpenOrInstallAppDialog { code: Int ->
                onInstallDialogResult(
                    callback,
                    code
                )
            }
        } catch (t: Throwable) {
        }
        // result starts at 0 and stays 0 if the call throws. Only returned codes 1 and 2 count as
        // a shown dialog.
        return result == 1 || result == 2
    }

    fun onInstallDialogResult(callback: InstallDialogCallback?, result: Int) {
        callback?.onDialogClosed()
    }
}

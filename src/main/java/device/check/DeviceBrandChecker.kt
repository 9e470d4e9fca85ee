/*
 * Tests the app's channel string from AppInfo, not the device hardware; each check is an exact,
 * case-sensitive match.
 */
package device.check

import appbase.AppInfo

object DeviceBrandChecker {

    fun isYyb(): Boolean {
        return "yyb" == AppInfo.getChannel()
    }

    fun isHuaweiOrVivo(): Boolean {
            return listOf("huawei", "vivo").contains(AppInfo.getChannel())
    }

    fun isHuaweiOrXiaomi(): Boolean {
         return listOf("huawei", "xiaomi").contains(AppInfo.getChannel())
    }

    fun isVivo(): Boolean {
         return "vivo" == AppInfo.getChannel()
    }
}

/*
 * Version and device predicates, some of which PermissionChecker uses to decide whether to check
 * at all and how much real data to demand. Each reads Build values and BuildChecks flags, and none
 * of them looks at the permissions passed in.
 */
package permission3;

import android.os.Build;
import android.text.TextUtils;

import util.BuildChecks;

public class PermissionUtils {
    /**
     * vivo 系统在 Android 7.0 / 7.1（X9s、Y75A 除外）上需要特殊处理
     */
    public static boolean needsSpecialHandling(String... permissions) {
        if (BuildChecks.isVivo()) {
            if (Build.VERSION.SDK_INT == 24) {
                return true;
            } else if (Build.VERSION.SDK_INT == 25) {
                return !isX9OrY75Model(Build.MODEL);
            }
        }
        return false;
    }
    /**
     * 运行时权限
     */
    public static boolean checkRuntimeSupport(String... permissions) {
        // Below API 23 there are no runtime permissions, so BuildChecks decides. A false result
        // makes checkPermissions report every permission as granted.
        if (Build.VERSION.SDK_INT < 23) {
            return BuildChecks.checksLegacyPermissions();
        }
        return true;
    }
    /**
     * 不支持权限类型
     */
    public static boolean isLegacyDevice(String permission) {
        // True only below API 26 when any of the three BuildChecks flags holds. For example, API
        // 25 with supportsCellLocationCheck true gives true, while API 26 always gives false.
        return (Build.VERSION.SDK_INT < 26)
                && (BuildChecks.isVivo() || BuildChecks.isCustomRom() || BuildChecks.supportsCellLocationCheck());
    }
    /**
     * X9 或者Y75的则不需要特殊处理
     */
    public static boolean isX9OrY75Model(String model) {
        // Case-insensitive substring match; a null or empty model gives false.
        return !TextUtils.isEmpty(model) && (model.toLowerCase().contains("x9s") || model.toLowerCase().contains("y75a"));
    }
}

package util;

import android.os.Build;

/**
 * Which maker's ROM the app runs on, for the permission checks that differ between them.
 */
public final class BuildChecks {
    private BuildChecks() {
    }

    private static boolean maker(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isVivo() {
        return maker("vivo");
    }

    public static boolean isLenovo() {
        return maker("lenovo");
    }

    /** MIUI and Flyme keep their own permission switches beside Android's. */
    public static boolean isCustomRom() {
        return maker("xiaomi") || maker("meizu");
    }

    /** Below Android 6 only the custom ROMs grant and refuse permissions at run time. */
    public static boolean checksLegacyPermissions() {
        return isCustomRom() || isVivo();
    }

    /** OPPO reports a granted app-op for permissions it has refused, so its checks go through the whitelist. */
    public static boolean shouldSkipOpsCheck() {
        return maker("oppo");
    }

    public static boolean supportsCellLocationCheck() {
        return maker("huawei") || maker("honor");
    }

    /** Makers whose prompt result is confirmed again through Context.checkPermission. */
    public static boolean isVendorCheckNeeded() {
        return isVivo() || maker("oppo");
    }

    public static boolean isLegacyCheckNeeded() {
        return isVendorCheckNeeded() || isCustomRom();
    }
}

package app.device;

import android.os.Build;

/**
 * What this build and the device it runs on allow.
 */
public final class BuildFlags {

    /** Wake-up receivers are registered at start-up. */
    public static final boolean enableWakeUp = true;

    public static final boolean isAtLeastO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /** Activity.setShowWhenLocked exists from API 27. */
    public static final boolean supportsShowWhenLocked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;

    /** View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23. */
    public static final boolean useSystemUiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    public static final boolean isHuawei = "huawei".equalsIgnoreCase(Build.MANUFACTURER);

    private BuildFlags() {
    }
}

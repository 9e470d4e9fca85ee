package com.huawei.hms.activity;

import android.os.Build;
import android.view.WindowManager;

/**
 * Stand-in for the Huawei notch helper that the status bar code calls on Huawei phones, which no
 * registry serves: it lets the window lay out into the display cutout in the given mode, through
 * the platform's own cutout setting.
 */
public final class a_2 {
    private a_2() {
    }

    public static void a(WindowManager.LayoutParams params, int mode) {
        if (params != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = mode;
        }
    }
}

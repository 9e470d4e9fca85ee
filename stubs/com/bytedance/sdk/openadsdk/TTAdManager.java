package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Pangle/CSJ ad SDK's manager (com.bytedance.sdk.openadsdk.TTAdManager), which no registry serves.
 * The stand-in downloads no apps, so there is never an install dialog to show on exit.
 */
public final class TTAdManager {
    public interface ExitInstallListener {
        void onExitInstall();
    }

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public boolean tryShowInstallDialogWhenExit(Activity activity, ExitInstallListener listener) {
        return false;
    }
}

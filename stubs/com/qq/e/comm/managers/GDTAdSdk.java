package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the Tencent GDT ad SDK's entry point (com.qq.e.comm.managers.GDTAdSdk), which no registry serves.
 * init keeps the app id; the stand-in downloads no apps, so its manager never has an install dialog to show.
 */
public final class GDTAdSdk {
    public interface InstallDialogListener {
        void onDialogResult(int code);
    }

    public static final class Manager {
        private Manager() {
        }

        /** 0: nothing to open or install, no dialog shown. */
        public int showOpenOrInstallAppDialog(InstallDialogListener listener) {
            return 0;
        }
    }

    private static final Manager MANAGER = new Manager();
    private static volatile String appId;

    private GDTAdSdk() {
    }

    public static void init(Context context, String id) {
        appId = id;
    }

    public static Manager getGDTAdManger() {
        return MANAGER;
    }
}

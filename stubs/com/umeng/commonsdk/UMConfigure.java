package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng common SDK's setup (com.umeng.commonsdk.UMConfigure), which no registry serves: keeps the
 * init state it is given in memory for the process. It reads no device identifiers, so the OAID it answers (on the
 * main thread) is null.
 */
public final class UMConfigure {
    public interface OnGetOaidListener {
        void onGetOaid(String oaid);
    }

    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile String appKey;
    private static volatile String channel;
    private static volatile int deviceType;
    private static volatile boolean preInitDone;
    private static volatile boolean initDone;

    private UMConfigure() {
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
        preInitDone = true;
    }

    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        appKey = key;
        channel = channelName;
        deviceType = type;
        initDone = true;
    }

    public static void getOaid(Context context, final OnGetOaidListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onGetOaid(null));
        }
    }
}

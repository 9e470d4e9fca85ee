package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Tencent GDT ad SDK's settings (com.qq.e.comm.managers.setting.GlobalSetting), which no registry serves: keeps what it is given. */
public final class GlobalSetting {
    private static volatile int channel;
    private static final Map<String, String> EXTRA_USER_DATA = new HashMap<>();

    private GlobalSetting() {
    }

    public static void setChannel(int value) {
        channel = value;
    }

    public static synchronized void setExtraUserData(Map<String, String> data) {
        EXTRA_USER_DATA.clear();
        if (data != null) {
            EXTRA_USER_DATA.putAll(data);
        }
    }
}

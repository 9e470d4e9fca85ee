package com.sdk.daemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the maker's keep-alive daemon library (com.sdk.daemon), which no registry serves. The
 * real one watches the app's processes from native code and restarts a service when they are killed;
 * this one only starts the named service while the daemon switch is on.
 */
public final class JavaDaemon {
    private static final JavaDaemon INSTANCE = new JavaDaemon();
    private volatile boolean enabled;
    private volatile boolean supportAbi64;

    private JavaDaemon() {
    }

    public static JavaDaemon getInstance() {
        return INSTANCE;
    }

    public void setSupportAbi64(boolean support) {
        supportAbi64 = support;
    }

    public void setDaemonSwitch(boolean on) {
        enabled = on;
    }

    public boolean isDaemonOn() {
        return enabled;
    }

    /** Starts the service to keep alive, when the switch is on. */
    public void initDaemon(Context context, String serviceClassName) {
        if (!enabled || context == null || serviceClassName == null) {
            return;
        }
        try {
            context.startService(new Intent().setComponent(new ComponentName(context, serviceClassName)));
        } catch (Exception ignored) {
        }
    }
}

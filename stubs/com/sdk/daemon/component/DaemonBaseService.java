package com.sdk.daemon.component;

import android.app.Service;
import android.content.Intent;

/**
 * Stand-in for the daemon library's service base (com.sdk.daemon.component.DaemonBaseService), which
 * no registry serves: a service that asks the system to restart it after it is killed.
 */
public abstract class DaemonBaseService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}

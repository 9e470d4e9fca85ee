package com.ralrazo.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ipc.daemon.DaemonService2;

/**
 * The keep-alive service of the main process; the remote one binds to it and it answers its name.
 */
public class DaemonService extends Service {
    private final DaemonService2.Stub binder = new DaemonService2.Stub() {
        @Override
        public String getName() {
            return DaemonService.this.getClass().getName();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

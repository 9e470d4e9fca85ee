package com.ralrazo.daemon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.daemon.DaemonManager;

/**
 * Registered at run time for the system's frequent broadcasts (unlock, power, network, media,
 * time): each one starts the daemon services that are not running.
 */
public class WakeUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DaemonManager.startDaemonServices(context);
    }
}

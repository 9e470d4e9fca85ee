/*
 * Posts and cancels delayed Runnables on one Handler bound to the main Looper, so the tasks run on
 * the UI thread whatever thread schedules them.
 */
package com.drataro.epermission.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler for the permission screen's delayed tasks.
 */
public final class MainHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        HANDLER.postDelayed(task, delayMillis);
    }

    public static void remove(Runnable task) {
        // A null task is skipped here and never reaches removeCallbacks.
        if (task != null) {
            HANDLER.removeCallbacks(task);
        }
    }
}

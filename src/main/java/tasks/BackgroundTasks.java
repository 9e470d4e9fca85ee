package tasks;

import app.daemon.DaemonManager;
import app.thread.ThreadUtils;
import appbase.AppContextHolder;

/**
 * The start-up work that waits for the privacy consent and needs no screen: the keep-alive daemon.
 */
public final class BackgroundTasks {
    private BackgroundTasks() {
    }

    public static void start() {
        ThreadUtils.execute(() -> DaemonManager.initDaemon(AppContextHolder.getContext()));
    }
}

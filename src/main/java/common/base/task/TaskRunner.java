package common.base.task;

import app.thread.ThreadUtils;

/**
 * The name that the older screens give {@link ThreadUtils}; the methods are ThreadUtils'.
 */
public final class TaskRunner extends ThreadUtils {

    private TaskRunner() {
    }
}

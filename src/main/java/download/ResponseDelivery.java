/*
 * Hands task callbacks to a Handler by wrapping each one in a DeliveryRunnable posted to it, so
 * listeners run on the handler's thread, which is the main looper by default.
 */
package download;

import android.os.Handler;

import java.util.concurrent.Executor;

public class ResponseDelivery {
    public final Executor executor;

    public ResponseDelivery(Handler handler) {
        this.executor = handler::post;
    }

    public void postFailure(DownloadTask task, String errorMsg) {
        final int FAILURE = 2;
        executor.execute(new DeliveryRunnable(task, FAILURE, errorMsg));
    }

    public void postProgress(DownloadTask task) {
        final int PROGRESS = 0;
        executor.execute(new DeliveryRunnable(task, PROGRESS, null));
    }

    public void postSuccess(DownloadTask task) {
        final int SUCCESS = 1;
        executor.execute(new DeliveryRunnable(task, SUCCESS, null));
    }

    public static class DeliveryRunnable implements Runnable {
        public final DownloadTask task;
        public final int type;
        public final String msg;

        public DeliveryRunnable(DownloadTask task, int type, String msg) {
            this.task = task;
            this.type = type;
            this.msg = msg;
        }

        @Override
        public void run() {
            // Codes must match the constants in the post methods: 0 progress, 1 success, 2
            // failure, 3 finish; any other value does nothing.
            switch (type) {
                case 0:
                    // The listener reads currentBytes when this runs, not when it was posted, so
                    // it may see a newer count.
                    task.notifyProgress();
                    break;
                case 1:
                    task.notifySuccess();
                    break;
                case 2:
                    task.notifyFailure(msg);
                    break;
                case 3:
                    task.notifyFinish();
                    break;
            }
        }
    }
}

package app.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on a background pool or on the main thread, now or after a delay.
 */
public class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService delayedPool = Executors.newSingleThreadScheduledExecutor();

    protected ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task on a background thread. */
    public static void execute(Runnable task) {
        pool.execute(task);
    }

    /** Runs the task on a background thread after the delay. */
    public static void executeDelayed(final Runnable task, long delayMillis) {
        delayedPool.schedule(new Runnable() {
            @Override
            public void run() {
                pool.execute(task);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void runAsync(Runnable task) {
        execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    public static void runOnWorkThread(Runnable task) {
        execute(task);
    }

    /** Queues the task on the main thread, even when called from it. */
    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    public static void postToMain(Runnable task) {
        post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void runOnUiThreadDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /** Runs the task at once when on the main thread, else queues it there. */
    public static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    public static void runOnMain(Runnable task) {
        runOnMainThread(task);
    }

    public static void runOnMain(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }
}

/*
 * Keeps the set of active tasks, orders pending ones in a priority queue, and runs a fixed array
 * of worker threads that all take from that queue. add puts a task into activeTasks and the queue
 * unless an active task has the same URL. DownloadTask.release calls remove when a worker reports
 * success or failure. activeTasks is locked on itself because callers and workers touch it from
 * different threads. Nothing queued runs until start has been called.
 */
package download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadDispatcher {
    public final Set<DownloadTask> activeTasks = new HashSet<>();
    public final PriorityBlockingQueue<DownloadTask> taskQueue = new PriorityBlockingQueue<>();
    public final AtomicInteger sequence = new AtomicInteger();
    public final DownloadThread[] threads;
    public final ResponseDelivery delivery;

    public DownloadDispatcher() {
        // Posts callbacks to the main looper and creates one worker per available processor.
        this(new Handler(Looper.getMainLooper()), Runtime.getRuntime().availableProcessors());
    }

    public DownloadDispatcher(Handler handler, int threadPoolSize) {
        threads = new DownloadThread[threadPoolSize];
        delivery = new ResponseDelivery(handler);
    }

    /**
     * The owner is set before the duplicate check, so a rejected task still points here; it is
     * returned but is neither queued nor added to activeTasks.
     */
    public DownloadTask add(DownloadTask task) {
        if (task == null) {
            return null;
        }

        task.setOwner(this);

        if (hasSameUrl(task)) {
            return task;
        }

        synchronized (activeTasks) {
            activeTasks.add(task);
        }
        // Sequence numbers start at 1 and break priority ties in compareTo, so among equal
        // priorities earlier adds run first.
        task.setSequence(nextSequence());
        taskQueue.add(task);

        return task;
    }

    public void remove(DownloadTask task) {
        synchronized (activeTasks) {
            activeTasks.remove(task);
        }
    }

    public int nextSequence() {
        return sequence.incrementAndGet();
    }

    public boolean isUrlActive(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        synchronized (activeTasks) {
            for (DownloadTask task : activeTasks) {
                if (task.getUrl() != null && task.getUrl().equals(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasSameUrl(DownloadTask task) {
        if (task == null) {
            return false;
        }

        // 扫描是否存在同样的url
        synchronized (activeTasks) {
            for (DownloadTask other : activeTasks) {
                // A task with a null URL never matches, since equals(null) is false.
                if (other.getUrl() != null && other.getUrl().equals(task.getUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void start() {
        stopThreads();

        // 创建网络下载线程池
        for (int i = 0; i < threads.length; i++) {
            DownloadThread downloadThread = new DownloadThread(taskQueue, delivery);
            threads[i] = downloadThread;
            downloadThread.start();
        }
    }

    public void stopThreads() {
        for (DownloadThread downloadThread : threads) {
            if (downloadThread != null) {
                downloadThread.cancel();
            }
        }
    }
}

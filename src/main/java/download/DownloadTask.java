/*
 * Describes one download: source URL, target directory and file name, headers, timeout, priority
 * and listeners. Its natural order, used by the dispatcher's PriorityBlockingQueue, puts higher
 * priority first and then lower sequence. Data is written to the target name plus .tmp and moved
 * to the final name on success. The notify methods loop over listeners on whichever thread calls
 * them, and release takes the task out of its dispatcher's active set.
 */
package download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util2.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadTask implements Comparable<DownloadTask> {
    public DownloadDispatcher owner;
    public int sequence;
    public final List<DownloadListener> listeners;
    public final String url;
    public final String fileName;
    public final File directory;
    public boolean started = false;
    /**
     * Polled by DownloadThread before the request and before every read; when true, the worker
     * reports failure and deletes both files.
     */
    public boolean canceled = false;
    public final HashMap<String, String> headers = new HashMap<>();
    /**
     * Bytes written so far; the worker sets it before each read, so it lags the chunk being read.
     */
    public long currentBytes;
    /**
     * Set from Content-Length, which is -1 when the server sends none.
     */
    public long totalBytes;
    public int timeoutMillis;
    public Priority priority = Priority.NORMAL;

    public DownloadTask(String url, String fileName, String filePath, DownloadListener listener) {
        this.listeners = new ArrayList<>();
        this.url = url;
        addListener(listener);

        this.timeoutMillis = 30000;// 默认30秒

        // A supplied name also goes through fileNameOf, so "sub/app.apk" becomes "app.apk".
        if (!TextUtils.isEmpty(fileName)) {
            this.fileName = fileNameOf(fileName);
        } else {
            this.fileName = fileNameOf(url);
        }

        if (TextUtils.isEmpty(filePath)) {
            this.directory = FileUtils.getDownloadDir();
        } else {
            this.directory = new File(filePath);
        }
    }

    public void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * PriorityBlockingQueue takes the smallest first. HIGH against NORMAL gives 1 - 2 = -1, so
     * HIGH runs first. Equal priorities with sequences 3 and 5 give -2, so the earlier add runs
     * first.
     */
    @Override
    public int compareTo(@NonNull DownloadTask other) {
        final DownloadTask.Priority left = this.getPriority();
        final DownloadTask.Priority right = other.getPriority();

        // 如果优先级相同，由发起的顺序决定
        // 如果优先级不同，优先级高的放在前面
        return left == right ?
                this.sequence - other.sequence :
                right.ordinal() - left.ordinal();
    }

    public void notifyFailure(String errorMsg) {
        for (DownloadListener listener : listeners) {
            listener.onFailure(this, errorMsg);
        }
    }

    public void notifyFinish() {
        for (DownloadListener listener : listeners) {
            listener.onFinish(this);
        }
    }

    public void notifyProgress() {
        for (DownloadListener listener : listeners) {
            listener.onProgress(this, currentBytes, totalBytes);
        }
    }

    public void notifySuccess() {
        for (DownloadListener listener : listeners) {
            listener.onSuccess(this);
        }
    }

    public void release() {
        if (owner != null) {
            owner.remove(this);
        }
    }

    public final String fileNameOf(String url) {
        if (url == null) {
            return String.valueOf(System.currentTimeMillis());
        }

        try {
            return url.substring(url.lastIndexOf("/") + 1);
        } catch (Exception ex) {
            return String.valueOf(System.currentTimeMillis());
        }
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public Priority getPriority() {
        return priority;
    }

    public int getTimeout() {
        return timeoutMillis;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCanceled() {
        return canceled;
    }

    // 重命名临时文件
    public void renameTempFile() {
        try {
            File temp = new File(getTempFilePath());
            if (temp.exists()) {
                File dest = new File(getFilePath());
                temp.renameTo(dest);
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * Both path getters throw when directory or fileName is null, and their callers catch it.
     */
    public String getFilePath() throws Exception {
        if (directory == null || fileName == null) {
            throw new Exception("path is null");
        }
        return new File(directory, fileName).getAbsolutePath();
    }

    public String getTempFilePath() throws Exception {
        if (directory == null || fileName == null) {
            throw new Exception("path is null");
        }
        return new File(directory, fileName + ".tmp").getAbsolutePath();
    }

    public void setPosition(long position) {
        this.currentBytes = position;
    }

    public void setOwner(DownloadDispatcher owner) {
        this.owner = owner;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setTotalBytes(long bytes) {
        totalBytes = bytes;
    }

    /**
     * compareTo relies on ordinal order, so reordering these constants changes which tasks run
     * first; IMMEDIATE ranks highest.
     */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE;

        public static Priority[] all() {
            return new Priority[]{Priority.LOW, Priority.NORMAL, Priority.HIGH, Priority.IMMEDIATE};
        }
    }
}

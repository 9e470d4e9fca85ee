/*
 * Worker thread that takes tasks one at a time from the shared priority queue and downloads each
 * over HttpURLConnection into a .tmp file beside its target. For each task it checks cancellation,
 * then opens a connection with the task's timeout and headers and requires a 200 or 206 response.
 * Next it records Content-Length, fires onFinish directly and streams the body to the temp file.
 * On success it syncs the file, renames it to the final name, posts onSuccess and releases the
 * task. On failure it posts onFailure, releases the task and deletes both files. Progress is
 * posted at most once per 100 ms per thread.
 */
package download;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

public class DownloadThread extends Thread {
    public final BlockingQueue<DownloadTask> queue;
    public final ResponseDelivery delivery;
    /**
     * Per-thread time of the last posted progress; starting at 0 lets the first progress post go
     * out at once.
     */
    public long lastProgressTime;
    /**
     * Volatile because cancel writes it from another thread while run reads it.
     */
    public volatile boolean quit = false;


    public DownloadThread(BlockingQueue<DownloadTask> queue, ResponseDelivery delivery) {
        this.queue = queue;
        this.delivery = delivery;
    }

    /**
     * Removes both the final and the .tmp file, each in its own try, so a failure on one still
     * attempts the other.
     */
    public final void deleteTempFiles(DownloadTask task) {
        if (task == null) {
            return;
        }

        try {
            // 删除任务最终文件
            File file = new File(task.getFilePath());
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception ignore) {
            // ignore
        }

        try {
            // 删除任务临时文件
            File file = new File(task.getTempFilePath());
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    public final void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * Copies the class-wide follow-redirects default onto this connection.
     */
    public HttpURLConnection openConnection(@NonNull URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        boolean followRedirects = HttpURLConnection.getFollowRedirects();
        connection.setInstanceFollowRedirects(followRedirects);
        return connection;
    }

    /**
     * Renames before posting so the listener finds the file at getFilePath; release lets the same
     * URL be added again.
     */
    public final void notifySuccess(DownloadTask task) {
        if (task != null) {
            task.renameTempFile();
        }
        if (delivery != null) {
            delivery.postSuccess(task);
        }
        if (task != null) {
            task.release();
        }
    }

    /**
     * The files are deleted on this thread after the failure has been posted.
     */
    public final void notifyFailure(DownloadTask task, String errorMsg) {
        if (delivery != null) {
            delivery.postFailure(task, errorMsg);
        }

        if (task != null) {
            task.release();
        }

        deleteTempFiles(task);
    }

    /**
     * Runs onFinish directly on this worker thread, not through delivery; listener exceptions are
     * swallowed.
     */
    public final void notifyFinish(DownloadTask task) {
        try {
            if (task != null) {
                task.notifyFinish();
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    public final void notifyProgress(DownloadTask task) {
        // With the last post at 1000 ms, a call at 1050 is dropped, and one at 1101 posts and
        // records 1101.
        final long SYSTEM_TIME = SystemClock.elapsedRealtime();
        // 每隔100毫秒回调一次进度(防止刷新太频繁跟不上)
        if (delivery != null && SYSTEM_TIME - lastProgressTime > 100) { // 100毫秒弹一次
            lastProgressTime = SYSTEM_TIME;
            delivery.postProgress(task);
        }
    }

    /**
     * Flushes, then forces the descriptor's data to storage before the file is renamed.
     */
    public final void syncFile(FileOutputStream mFileOutputStream) {
        // 强制同步flush到磁盘
        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.flush();
                mFileOutputStream.getFD().sync();
            } catch (Exception ignore) {
                // ignore
            }
        }
    }

    public final boolean isSuccessCode(int respCode) {
        return respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL;
    }

    public final HttpURLConnection openTaskConnection(URL url, @NonNull DownloadTask request) throws Exception {
        HttpURLConnection connection = openConnection(url);
        int timeoutMillis = request.getTimeout();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        connection.setUseCaches(false);// 禁止缓存
        connection.setDoInput(true);
        return connection;
    }

    public final void download(DownloadTask task, HttpURLConnection connection) {
        if (task == null || connection == null) {
            notifyFailure(task, "request is null or connection is null");
            return;
        }

        InputStream mInputStream = null;
        FileOutputStream mFileOutputStream = null;
        try {
            // Any old final or temp file is removed first, so the append-mode stream below writes
            // onto a freshly created file and each download starts from byte zero.
            deleteTempFiles(task);

            File mTempFile = new File(task.getTempFilePath());
            if (!mTempFile.exists()) {
                try {
                    if (!mTempFile.createNewFile()) {
                        notifyFailure(task, "Error connectInputStream creating destination file :" + mTempFile.getAbsolutePath());
                        return;
                    }
                } catch (Exception ex) {
                    notifyFailure(task, "Error connectInputStream creating destination file :" + mTempFile.getAbsolutePath());
                    return;

                }
            }

            mInputStream = connection.getInputStream();
            if (mInputStream == null) {
                notifyFailure(task, "connect get input stream error");
                return;
            }

            mFileOutputStream = new FileOutputStream(mTempFile, true);
            byte[] buffer = new byte[4096];
            int position = 0;
            while (true) {
                if (task.isCanceled()) {
                    notifyFailure(task, "request canceled");
                    return;
                }

                // position is recorded before the read, so the first pass reports 0 and skips
                // progress; progress is posted from the second pass on.
                task.setPosition(position);
                int n = mInputStream.read(buffer);

                if (task.getCurrentBytes() != -1 && task.getCurrentBytes() > 0) {
                    notifyProgress(task);
                }

                // At end of stream it syncs, renames and posts success while the streams are still
                // open; finally then closes them.
                if (n == -1) {
                    syncFile(mFileOutputStream);
                    notifySuccess(task);
                    break;
                }

                // write operation
                mFileOutputStream.write(buffer, 0, n);

                position += n;
            }
        } catch (Exception ex) {
            // Any I/O error gets this fixed message; finally closes both streams on every path.
            notifyFailure(task, "Error connect Input Stream I/O operation");
        } finally {
            closeQuietly(mInputStream);
            closeQuietly(mFileOutputStream);
        }
    }

    public final void readContentLength(@NonNull DownloadTask task, @NonNull HttpURLConnection connection) {
        // getContentLength returns -1 when the length is absent or exceeds the int range; onFinish
        // fires here, before the body is read.
        long totalBytes = connection.getContentLength();
        task.setTotalBytes(totalBytes);
        notifyFinish(task);
    }

    public final void request(DownloadTask task) {
        if (task == null) {
            notifyFailure(null, "request invalid");
            return;
        }

        final String url = task.getUrl();
        if (TextUtils.isEmpty(url)) {
            notifyFailure(task, "request invalid");
            return;
        }

        HttpURLConnection connection = null;try {
            // Headers are copied, so the loop iterates a snapshot rather than the task's own map.
            HashMap<String, String> headerMap = new HashMap<>(task.getHeaders());
            connection = openTaskConnection(new URL(url), task);

            for (String key : headerMap.keySet()) {
                String value = headerMap.get(key);
                connection.addRequestProperty(key, value);
            }

            // 调用完addRequestProperty之后，在调用getResponseCode进行网络I/O请求
            final int respCode = connection.getResponseCode();
            // -1 means the response was not valid HTTP.
            if (respCode == -1) {
                throw new Exception("Could not retrieve response code from HttpUrlConnection.");
            }

            if (!isSuccessCode(respCode)) {
                notifyFailure(task, "response error");
                return;
            }

            readContentLength(task, connection);
            download(task, connection);
        } catch (Exception ex) {
            // getMessage can be null, so listeners may receive a null message.
            notifyFailure(task, ex.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * interrupt wakes a thread blocked in take. A thread busy downloading is not stopped by it,
     * because run checks quit only when take throws.
     */
    public void cancel() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            DownloadTask task;
            try {
                task = queue.take();
            } catch (Exception ex) {
                // An interrupt without quit just resumes waiting for the next task.
                if (quit) {
                    return;
                }
                continue;
            }

            try {
                if (task.isCanceled()) {
                    notifyFailure(task, "request has been canceled");
                    continue;
                }

                request(task);
            } catch (Exception ex) {
                notifyFailure(task, ex.getMessage());
            }
        }
    }
}

/*
 * Static entry point that lazily builds one shared DownloadManager and starts APK downloads by
 * URL. download skips empty or already active URLs and names the file after the URL's MD5 plus
 * .apk in the download directory. With no listener given, it uses one that shows a toast on
 * failure and installs the APK on success.
 */
package download;

import android.text.TextUtils;

import java.io.File;

import app.util2.AppUtils;
import app.util2.FileUtils;
import app.util2.Md5Utils;
import app.util2.ToastUtils;

public class Downloader {
    /**
     * Volatile so the double-checked locking in getManager never exposes a partly built manager to
     * another thread.
     */
    public static volatile DownloadManager instance = null;

    public static void enqueueTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        DownloadManager manager = getManager();
        manager.enqueue(task);
    }

    public static DownloadManager getManager() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public static boolean isDownloading(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        DownloadManager manager = getManager();
        return manager.isDownloading(url);
    }

    public static String fileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // The same URL always maps to the same name, so downloading it again replaces the earlier
        // file.
        String md5 = Md5Utils.md5(url);
        if (!TextUtils.isEmpty(md5)) {
            return md5 + ".apk";
        }
        return null;
    }

    public static void download(String url, DownloadListenerAdapter listener, boolean showToast) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // This check and the enqueue are not atomic, but dispatcher.add also drops a task whose
        // URL is already active.
        if (isDownloading(url)) {
            if (showToast) {
                ToastUtils.show("正在下载");
            }
            return;
        }

        String fileName = fileNameFromUrl(url);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        if (listener == null) {
            listener = defaultListener;
        }

        DownloadTask task = new DownloadTask(url, fileName, FileUtils.getDownloadDir().getAbsolutePath(), listener);
        enqueueTask(task);

        if (showToast) {
            ToastUtils.show("开始下载");
        }
    }

    public static final DownloadListenerAdapter defaultListener = new DownloadListenerAdapter() {
        @Override
        public void onFailure(DownloadTask task, String errorMsg) {
            ToastUtils.show("下载失败");
        }

        @Override
        public void onSuccess(DownloadTask task) {
            // Catches Throwable so that any install error ends in a toast.
            try {
                File file = new File(task.getFilePath());
                AppUtils.installApk(file);
            } catch (Throwable t) {
                ToastUtils.show("安装失败");
            }
        }
    };

}

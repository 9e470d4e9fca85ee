/*
 * Callbacks for one download; onFinish runs on the worker thread, and the others run through
 * ResponseDelivery.
 */
package download;

public interface DownloadListener {
  void onSuccess(DownloadTask task);
  void onFailure(DownloadTask task, String errorMsg);
  void onProgress(DownloadTask task,long currentBytes, long totalBytes);
  void onFinish(DownloadTask task);
}

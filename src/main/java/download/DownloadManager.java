/*
 * Wraps one DownloadDispatcher whose workers start as soon as the manager is built, and forwards
 * enqueue and URL checks to it.
 */
package download;

public class DownloadManager {
    public DownloadDispatcher dispatcher;

    public DownloadManager() {
        dispatcher = new DownloadDispatcher();
        dispatcher.start();
    }

    public void enqueue(DownloadTask task) {
        if (dispatcher != null) {
            dispatcher.add(task);
        }
    }

    public boolean isDownloading(String url) {
        if (dispatcher != null) {
            return dispatcher.isUrlActive(url);
        }
        return false;
    }
}

/*
 * Gives empty onFailure, onProgress and onFinish, so subclasses need only implement onSuccess,
 * which stays abstract.
 */
package download;

public abstract class DownloadListenerAdapter implements DownloadListener {

	@Override
	public void onFailure(DownloadTask task, String errorMsg) {
		
	}

	@Override
	public void onProgress(DownloadTask task,long currentBytes, long totalBytes) {
		
	}

	@Override
	public void onFinish(DownloadTask task) {
		
	}
}

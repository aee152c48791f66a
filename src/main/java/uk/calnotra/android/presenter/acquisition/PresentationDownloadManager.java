package uk.calnotra.android.presenter.acquisition;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Class that manages downloads of brochures. Brochures are downloaded in the background by a single thread.
 * Other threads can schedule downloads and do not have to wait for a download to complete.
 * @see PresentationDownloadCallable for more information on downloads.
 */
final class PresentationDownloadManager {
	public static final String TAG = "PresentationDownloadManager";

	public interface QueueEmptyListener {
		public void onQueueEmpty();
	}

	private ExecutorService mDownloadExecutor;
	private Context mContext;
	private CallbackTask.Callback<String> mDownloadCompletedListener;
	private Map<String,Future<Void>> mTasks;
	private Set<QueueEmptyListener> mEmptyListeners;

	public PresentationDownloadManager(Context context) {

		if (context == null) 
			throw new NullPointerException("context was null");

		mContext = context;

		mDownloadExecutor = Executors.newSingleThreadExecutor();

		mDownloadCompletedListener = new DownloadCompletedListener();

		mEmptyListeners = new HashSet<QueueEmptyListener>();
		mTasks = new HashMap<String, Future<Void>>();
	}

	/**
	 * Adds a listener that will be notified when a download queue becomes empty.
	 */
	public synchronized boolean addQueueEmptyListener(QueueEmptyListener listener) {
		return mEmptyListeners.add(listener);
	}

	public synchronized boolean removeQueueEmptyListener(QueueEmptyListener listener) {
		return mEmptyListeners.remove(listener);
	}

	private synchronized void notifyQueueEmptyListeners() {
		for (QueueEmptyListener listener : mEmptyListeners) {
			listener.onQueueEmpty();
		}
	}

	/**
	 * Submits a brochure download.
	 * @param brochureID The brochures identifier
	 * @return True if the download was submitted. False if the download was a duplicate.
	 */
	public synchronized boolean submitDownload(String brochureID) {

		if (brochureID == null) throw new IllegalArgumentException("presentationID was null");

		if (brochureID.length() == 0) throw new IllegalArgumentException("presentationID is an empty string");

		if (mTasks.containsKey(brochureID)) {
			Future<Void> task = mTasks.get(brochureID);

			if (!task.isDone()) {
				return false;
			}
		}

		PresentationDownloadCallable downloadTask = new PresentationDownloadCallable(mContext,brochureID);

		CallbackTask<String,Void> taskMonitor = new CallbackTask<String,Void>(downloadTask, mDownloadCompletedListener, brochureID);

		Future<Void> monitor = mDownloadExecutor.submit(taskMonitor);

		mTasks.put(brochureID, monitor);

		return true;
	}

	/** Forces the download queue to shutdown. This method doesn't wait for it to shutdown. */
	public void shutdown() {
		int tasks = mDownloadExecutor.shutdownNow().size();

		Log.i(TAG,String.format("Shutting down with %d tasks remaining to complete.",tasks));
	}

	private class DownloadCompletedListener implements CallbackTask.Callback<String> {

		@Override
		public void onCompleted(String brochureId, boolean terminatedNormally,
				Exception error) {

			Log.i(TAG, String.format("Presentation DL task finished. ['%s']", brochureId));

			if (!terminatedNormally) {
				Log.e(TAG, String.format("Error downloading brochure '%s' stack trace follows:",brochureId), error);
			}

			// The manager's lock keeps this from running before submitDownload has put the task
			// in the map, and from changing the map or listeners while another thread does.
			synchronized (PresentationDownloadManager.this) {
				//we're done with the task, get rid of it.
				mTasks.remove(brochureId);

				Log.i(TAG, String.format("Download completed. ['%s']", brochureId));

				if (mTasks.isEmpty()) {
					notifyQueueEmptyListeners();
				}
			}
		}
	}

}

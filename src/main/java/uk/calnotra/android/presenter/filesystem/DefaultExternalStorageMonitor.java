/*
 * Tracks whether external storage is mounted and tells registered listeners on the thread behind
 * the supplied Handler. Two watchers alternate. While storage is available,
 * VolumeUnmountedObservable watches for an unmount event and the polling thread is stopped. When
 * storage is unavailable, the poller is started to detect remounting and the unmount watcher is
 * stopped. Each transition first sets the shared mount state in ExternalStorageMonitors, then
 * posts the listener callbacks. startMonitoring() syncs that state to Android's and picks the
 * starting branch.
 */
package uk.calnotra.android.presenter.filesystem;

import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

class DefaultExternalStorageMonitor implements ExternalStorageMonitor {
	public static final String TAG = DefaultExternalStorageMonitor.class.getSimpleName();
	
	/**
	 * A listener added twice is kept once; registering null or a duplicate returns false.
	 */
	private final HashSet<StorageStateListener> mListeners;
	private final Handler mNotificationThreadHandler;
	private final VolumeUnmountedObservable mUnmountObservable;
	private final AnnoyingHackToPollForSdCardBeingMountedAgainBecauseAndroidsMediaStateBroadcastsAreBroken mMountWatcher;

	public DefaultExternalStorageMonitor(
			final Handler notificationThreadHandler) {
		
		// TODO: convert to a soft-reference
		if (notificationThreadHandler == null) {
			throw new NullPointerException("notificationThreadHandler was null");
		}

		mListeners = new HashSet<StorageStateListener>();
		mUnmountObservable = new VolumeUnmountedObservable();
		mMountWatcher = new AnnoyingHackToPollForSdCardBeingMountedAgainBecauseAndroidsMediaStateBroadcastsAreBroken();
		mNotificationThreadHandler = notificationThreadHandler;

		mUnmountObservable.addObserver(new UnmountedObserver());
		mMountWatcher.addObserver(new MountedObserver());
	}

	public void startMonitoring() {
		// Resetting the cached state first makes the check below follow Android's current report,
		// not an earlier override.
		ExternalStorageMonitors.syncStorageStateToAndroid();

		Log.i(TAG, "Monitoring starting...");
		if (ExternalStorageMonitors.isSdCardMounted()) {
			onExternalStorageAvailable();
		} else {
			onExternalStorageUnavailable();
		}
	}

	public void stopMonitoring() {
		mUnmountObservable.stop();
		mMountWatcher.stopPolling();
	}

	private class UnmountedObserver implements Observer {
		public void update(final Observable observable, final Object data) {
			onExternalStorageUnavailable();
		}
	}

	private class MountedObserver implements Observer {
		public void update(Observable observable, Object data) {
			onExternalStorageAvailable();
		}
	}

	private synchronized void onExternalStorageAvailable() {
		// Must come before start(), which only begins watching the volume while isSdCardMounted()
		// is true.
		ExternalStorageMonitors.setExternalStorageState(true);
		mUnmountObservable.start();
		mMountWatcher.stopPolling();
		// Listeners are called on the handler's thread after both watchers have been switched.
		mNotificationThreadHandler.post(new Runnable() {
			public void run() {
				Log
						.i(TAG,
								"onExternalStorageAvailable() - Notifying observers");
				for (final StorageStateListener l : mListeners) {
					l.onExternalStorageMounted();
				}
			}
		});
	}

	private synchronized void onExternalStorageUnavailable() {
		Log.i(
						TAG,
						String
								.format("external media is available: %b",
										ExternalStorageMonitors
												.isSdCardMounted()));

		ExternalStorageMonitors.setExternalStorageState(false);
		// A repeat call while already polling only logs.
		mMountWatcher.startPolling();
		mUnmountObservable.stop();
		mNotificationThreadHandler.post(new Runnable() {
			public void run() {
				Log
						.i(TAG,
								"onExternalStorageUnavailable() - Notifying observers");
				for (final StorageStateListener l : mListeners) {
					l.onExternalStorageUnmounted();
				}
			}
		});
	}

	public boolean registerStorageStateListener(
			final StorageStateListener listener) {
		return listener != null ? mListeners.add(listener) : false;
	}

	public boolean unregisterStorageStateListener(
			final StorageStateListener listener) {
		return mListeners.remove(listener);
	}
}

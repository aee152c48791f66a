package uk.calnotra.android.presenter.filesystem;

import android.os.SystemClock;
import android.util.Log;

import java.util.Observable;

/*
 * Polls for the external storage being mounted again, since the media state
 * broadcasts cannot be relied on for this.
 */
class AnnoyingHackToPollForSdCardBeingMountedAgainBecauseAndroidsMediaStateBroadcastsAreBroken
		extends Observable {
	/**
	 * Poll interval in milliseconds while waiting for a remount.
	 */
	private static final long ANNOYING_HACK_POLL_STORAGE_STATUS_FREQUENCY = 1000;
	private static final String TAG = "AnnoyingHackToPoll...";

	/**
	 * True means idle. startPolling() clears it and stopPolling() sets it, which ends the inner
	 * loop at its next check.
	 */
	private volatile boolean mIsDone = true;
	private Thread mThread = new Thread(new Runner());

	private class Runner implements Runnable {
		public synchronized void run() {
			while (true) {
				// TODO: replace with acuire; aquire w/ timeout; release pattern
				if (!mIsDone) {
					if (ExternalStorageMonitors.isSdCardMounted()) {
						// A card still read as mounted is waited out first, so only a fresh mount
						// after an unmount ends polling.
						waitForSdCardToUnMount();
					}

					// To try and re-obtain storage space, keep trying to see
					// if external media becomes available.
					while (!mIsDone) {
						if (ExternalStorageMonitors.isSdCardMounted()) {
							Log
									.i(TAG,
											"External storage mounted, no more polling.");
							// Observers are notified on this polling thread, after the flag is
							// set.
							mIsDone = true;
							setChanged();
							notifyObservers();
						} else {
							Log
									.i(
											TAG,
											String
													.format(
															"SDcard not mounted. Checking again in %dms.",
															ANNOYING_HACK_POLL_STORAGE_STATUS_FREQUENCY));
							try {
								Thread
										.sleep(ANNOYING_HACK_POLL_STORAGE_STATUS_FREQUENCY);
							} catch (final InterruptedException e) {
							}
						}
					}
				}

				// Sleep until startPolling() interrupts this thread.
				synchronized (mThread) {
					try {
						// Woken by the interrupt from startPolling(), after which the outer loop
						// finds mIsDone false and polls again.
						mThread.wait();
					} catch (InterruptedException e) {
						/* no-op */
					}
				}
			}
		}

		private void waitForSdCardToUnMount() {
			Log.i(TAG, "waiting for SD card to unmount...");
			while (ExternalStorageMonitors.isSdCardMounted()) {
				// Checks every 50 ms, and ends only when the card reads unmounted, whatever
				// stopPolling() does.
				SystemClock.sleep(50);
			}
			Log.i(TAG, "SD card unmounted.");
		}
	}

	public AnnoyingHackToPollForSdCardBeingMountedAgainBecauseAndroidsMediaStateBroadcastsAreBroken() {
	}

	public synchronized void stopPolling() {
		if (!mIsDone) {
			Log.i(TAG, "Stopping...");
			mIsDone = true;
		}
	}

	public synchronized void startPolling() {
		if (mIsDone) {
			Log.i(TAG, "starting...");
			mIsDone = false;
			if (mThread.isAlive()) {
				mThread.interrupt();
			} else {
				mThread.start();
			}
		} else {
			Log.i(TAG, "start called, but already started.");
		}
	}
}

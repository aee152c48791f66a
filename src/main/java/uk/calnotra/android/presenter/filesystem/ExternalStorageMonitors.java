package uk.calnotra.android.presenter.filesystem;

import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

public final class ExternalStorageMonitors {
	// TODO: investigate permission errors.

	private static Boolean mIsSdCardMounted = null;

	/**
	 * Milliseconds a disagreement must persist before Android's reported state replaces the cached
	 * one.
	 */
	private static final long MAX_DISAGREEMENT_TIME = 2000;
	/**
	 * Uptime of the first check in a disagreement, or -1 when none is being timed.
	 */
	private static long mLastStateDisagreement = -1;

	private ExternalStorageMonitors() {
		/* no-op */
	}

	/**
	 * Each call builds a new, independent monitor.
	 */
	public static ExternalStorageMonitor getMonitor(final Handler handler) {
		if (handler == null) {
			throw new NullPointerException("handler was null");
		}
		
		return new DefaultExternalStorageMonitor(handler);
	}

	/**
	 * <p>
	 * Returns whether the external storage is considered mounted.
	 * </p>
	 * 
	 * <p>
	 * Once a state has been set, it is kept until Android's reported state
	 * has been checked against it for at least {@code MAX_DISAGREEMENT_TIME}
	 * ms, after which Android's state is adopted. Without a set state,
	 * Android's reported state is returned directly.
	 * </p>
	 */
	public static boolean isSdCardMounted() throws IllegalStateException {
		boolean isMounted = false;
		if (mIsSdCardMounted != null) {
			final boolean androidCardState = isSdCardMountedAndroid();

			// For example, with cached true and Android false first seen at 10000 ms, true is
			// still returned at 11500 and false from 12000. Agreement ends the timing.
			if (androidCardState != mIsSdCardMounted) {
				if (mLastStateDisagreement < 0) {
					mLastStateDisagreement = SystemClock.elapsedRealtime();
				} else if (SystemClock.elapsedRealtime()
						- mLastStateDisagreement >= MAX_DISAGREEMENT_TIME) {
					mIsSdCardMounted = androidCardState;
					mLastStateDisagreement = -1;
				}
			} else {
				mLastStateDisagreement = -1;
			}

			isMounted = mIsSdCardMounted;
		} else {
			Log.w("ExternalStorageUtils",
					"Relying on Environment.getExternalStorageState() for mount info...");
			isMounted = isSdCardMountedAndroid();
		}

		return isMounted;
	}

	static boolean isSdCardMountedAndroid() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** Resets the cached state to the one Android reports. */
	static void syncStorageStateToAndroid() {
		mIsSdCardMounted = isSdCardMountedAndroid();
	}

	/** Overrides the cached mount state. */
	static void setExternalStorageState(final boolean isMounted) {
		mIsSdCardMounted = isMounted;
	}
}

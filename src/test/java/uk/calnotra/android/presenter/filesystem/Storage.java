package uk.calnotra.android.presenter.filesystem;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: mounts or unmounts external storage, as the phone would, and drops the app's
 * process-wide cached mount state, which would otherwise carry over from an earlier test.
 */
public final class Storage {
	private Storage() {
	}

	public static void setMounted(boolean mounted) {
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
		ExternalStorageMonitors.syncStorageStateToAndroid();
	}
}

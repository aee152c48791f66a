package uk.calnotra.android.presenter.filesystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Checks the delay on the cached mount state. After setMounted syncs it to mounted, Android
 * reporting unmounted changes the answer only once 2000 ms have passed, not at 1999. The same
 * delay applies when Android flips back to mounted.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalStorageMonitorsTest {
	@Test
	public void androidsStateWinsOnlyAfterTwoSecondsOfDisagreement() {
		Storage.setMounted(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertTrue(ExternalStorageMonitors.isSdCardMounted());
		ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1999));
		assertTrue(ExternalStorageMonitors.isSdCardMounted());
		ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1));
		assertFalse(ExternalStorageMonitors.isSdCardMounted());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The cached false still holds right after Android reports mounted again.
		assertFalse(ExternalStorageMonitors.isSdCardMounted());
		ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(2000));
		assertTrue(ExternalStorageMonitors.isSdCardMounted());
	}
}

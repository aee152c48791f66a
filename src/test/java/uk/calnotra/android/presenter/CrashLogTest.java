/*
 * Checks that the app writes a report for each uncaught exception to crash-logs/shareAnywhere in
 * external storage and keeps only two of them. Each report holds the stack trace along with
 * device, storage and app details.
 */
package uk.calnotra.android.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
	private static void crash(String message) throws InterruptedException {
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		thread.start();
		// Joining waits until the thread has died, and the uncaught-exception handler runs on that
		// thread before it ends, so the report is written by the time crash returns.
		thread.join();
	}

	private static String newest(File dir) throws Exception {
		String[] names = dir.list();
		// The last name in sorted order is taken as the newest report, which holds only if report
		// names sort by time.
		Arrays.sort(names);
		return new String(Files.readAllBytes(new File(dir, names[names.length - 1]).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void uncaughtExceptionsAreWrittenUpUnderExternalStorageKeepingTwo() throws Exception {
		Phone.startApp();
		File dir = new File(Environment.getExternalStorageDirectory(), "crash-logs/shareAnywhere");

		crash("boom-1");
		String report = newest(dir);
		assertTrue(report, report.contains("java.lang.IllegalStateException: boom-1")
				&& report.contains("at uk.calnotra.android.presenter.CrashLogTest")
				&& report.contains("Android 15") && report.contains(Environment.MEDIA_MOUNTED)
				&& report.contains("uk.calnotra.android.shareanywhere 1.0"));

		crash("boom-2");
		crash("boom-3");
		// Three crashes leave two files, and the newest of them holds boom-3.
		assertEquals(2, dir.list().length);
		assertTrue(newest(dir).contains("boom-3"));
	}
}

/*
 * Replacement, written for this project, of the maker's crash-reporting library (see CrashLogging).
 */
package uk.co.calnotra.android.crashreporting.handlers;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

/**
 * Writes each report to a new file in a folder under external storage, keeping the newest ones.
 */
public class FileLogHandler implements LogHandler {
	private final String mDirectory;
	private final String mPrefix;
	private final int mFilesKept;

	public FileLogHandler(final String directory, final String prefix, final int filesKept) {
		mDirectory = directory;
		mPrefix = prefix;
		mFilesKept = filesKept;
	}

	@Override
	public void handle(final String report) throws IOException {
		final File dir = new File(Environment.getExternalStorageDirectory(), mDirectory);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Could not make " + dir);
		}

		// Names carry the time in milliseconds, so they sort oldest first.
		long time = System.currentTimeMillis();
		File file;
		while ((file = new File(dir, mPrefix + "-" + time + ".log")).exists()) {
			++time;
		}
		final Writer writer = new FileWriter(file);
		try {
			writer.write(report);
		} finally {
			writer.close();
		}

		final String[] logs = dir.list((parent, name) -> name.startsWith(mPrefix + "-"));
		Arrays.sort(logs);
		for (int i = 0; i < logs.length - mFilesKept; ++i) {
			new File(dir, logs[i]).delete();
		}
	}
}

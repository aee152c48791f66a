/*
 * Decides whether a file is a presentation: it must be a directory whose direct children include a
 * regular file named Presentation.METADATA_FILENAME. Anything else, including a directory that
 * cannot be listed, is rejected, and every decision is logged.
 */
package uk.calnotra.android.presenter.presentation;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

final class PresentationFileFilter implements FileFilter {
	private static final String TAG = "PresentationFileFilter";
	public static final FileFilter PRESENTATION_FILEFILTER = new PresentationFileFilter();

	public boolean accept(File pathname) {
		if (!pathname.isDirectory()) {
			Log.i(TAG, String.format("Reject - not a dir | '%s'", pathname));
			return false;
		}
		File[] files = pathname.listFiles();
		if (files != null) {
			for (File f : files) {
				if (Presentation.METADATA_FILENAME.equals(f.getName())) {
					if (f.isFile()) {
						Log
								.i(
										TAG,
										String
												.format(
														"Accepting as a presentation | '%s'",
														pathname));
						return true;
					}
				}
			}
		}
		Log.i(TAG, String.format("Reject | '%s'", pathname));
		return false;
	}

}

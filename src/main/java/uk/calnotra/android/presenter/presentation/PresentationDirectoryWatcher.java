package uk.calnotra.android.presenter.presentation;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import uk.calnotra.android.edit.Editable;
import uk.calnotra.android.presenter.filesystem.ExternalStorageMonitor;
import uk.calnotra.android.presenter.filesystem.ExternalStorageMonitors;

/**
 * Watches the presentation directory for changes and updates the specified
 * {@link Editable} accordingly.
 * 
 */
public class PresentationDirectoryWatcher implements ExternalStorageMonitor.StorageStateListener {
	public static final String TAG = "PresentationDirectoryWatcher";
	private final Editable<File> mPresentationList;
	private final File mPresentationDirectory;
	private final DirObserver mDirectoryObserver;
	private boolean mIsStarted;
	private boolean mIsPaused;
	private final FileFilter mPresentationFileFilter;
	private final Set<FileObserver> mPendingObservers = Collections.synchronizedSet(new HashSet<FileObserver>());

	/**
	 * Creates an instance.
	 * 
	 * @param storageMonitor
	 *            the external storage monitors.
	 * 
	 * @param presentationList
	 *            the editable list that will be updated as presentations
	 *            change.
	 * @param presentationDirectory
	 *            the directory to watch.
	 * @param presentationFileFilter
	 *            the filter selecting presentations in the directory.
	 */
	public PresentationDirectoryWatcher(ExternalStorageMonitor storageMonitor,
			Editable<File> presentationList, File presentationDirectory,
			FileFilter presentationFileFilter) {
		// All four arguments are required.
		if (storageMonitor == null) {
			throw new NullPointerException();
		} else if (presentationList == null) {
			throw new NullPointerException();
		} else if (presentationDirectory == null) {
			throw new NullPointerException();
		} else if (presentationFileFilter == null) {
			throw new NullPointerException();
		}
		mPresentationList = presentationList;
		mPresentationDirectory = presentationDirectory;
		mIsStarted = false;
		// The watcher starts paused. Only startMonitoring clears this flag, and only while the
		// card is mounted.
		mIsPaused = true;
		mDirectoryObserver = new DirObserver(presentationDirectory);
		mPresentationFileFilter = presentationFileFilter;
		// The watcher registers for storage callbacks here, so it can receive them before
		// startMonitoring is called.
		storageMonitor.registerStorageStateListener(this);
	}

	/**
	 * Add all presentations in the path to the presentation directory.
	 */
	public void startMonitoring() {
		mIsStarted = true;
		if (ExternalStorageMonitors.isSdCardMounted()) {
			// Existing presentations are added before the observer starts, so only later changes
			// arrive as events.
			addExistingPresentationsToEditor();
			mIsPaused = false;
			mDirectoryObserver.startWatching();
		}
	}

	private void addExistingPresentationsToEditor() {

		final File[] presentations = mPresentationDirectory
				.listFiles(mPresentationFileFilter);

		// listFiles returns null if the directory cannot be read. An empty result is not
		// committed, to avoid an empty edit.
		if ((presentations != null) && (presentations.length != 0)) {
			mPresentationList.edit().add(presentations).commit();
		}
	}

	public void onExternalStorageMounted() {
		if (!mIsStarted) {
			return;
		}
		// Started while the card was unmounted, the watcher is still paused and starts now, adding
		// the existing presentations. Once running, a remount only resumes observing and does not
		// re-add them.
		if (mIsPaused) {
			startMonitoring();
		} else {
			if (ExternalStorageMonitors.isSdCardMounted()) {
				mDirectoryObserver.startWatching();
			} else {
				Log
						.e(TAG,
								"onExternalStorageMounted() called, but SD card is not mounted.");
			}
		}

	}

	public void onExternalStorageUnmounted() {
		mDirectoryObserver.stopWatching();
	}

	private class DirObserver extends FileObserver {
		final private File mDir;

		/**
		 * Should be constructed with the path to be observed
		 * 
		 * @param path
		 *            the directory to observe.
		 */
		public DirObserver(File path) {
			super(path.getPath());
			mDir = path;
		}

		@Override
		public void onEvent(int event, String path) {
			// FileObserver calls this on its own thread, not the UI thread.
			Log
					.i(
							TAG,
							String.format("onEvent(): %#X @ '%s'", event,
									path));

			// The event is a bit mask, so each flag is tested separately.
			if ((event & FileObserver.CREATE) == FileObserver.CREATE
					|| (event & FileObserver.MOVED_TO) == FileObserver.MOVED_TO) {
				Log.i(TAG, String.format("onEvent(): 'file created/moved in'"
						+ " '%s'", path));
				if (path != null) {
					final File f = new File(mDir, path);
					// A directory created first and given its metadata file later is rejected
					// here, so it is watched until the filter accepts it.
					if (mPresentationFileFilter.accept(f)) {
						mPresentationList.edit().add(f).commit();
					} else if (f.isDirectory()) {
						final PendingDirObserver pending = new PendingDirObserver(f);
						pending.startWatching();
						// The metadata file may have been written before the watch began.
						pending.onEvent(0, null);
					}
				}
			}

			if ((event & FileObserver.DELETE) == FileObserver.DELETE
					|| (event & FileObserver.MOVED_FROM) == FileObserver.MOVED_FROM) {
				Log.i(TAG, String.format("onEvent(): 'file deleted/moved out'"
						+ " '%s'", path));
				// The path is null for events that concern the watched directory itself.
				if (path != null) {
					final File f = new File(mDir, path);
					// There is no filter here, because a deleted entry can no longer be inspected.
					mPresentationList.edit().remove(f).commit();
				}
			}

		}
	}

	/**
	 * Watches a directory that the filter rejected when it appeared, and adds it to the list
	 * once the filter accepts it. Only whole files count: one closed after writing, or moved in.
	 */
	private class PendingDirObserver extends FileObserver {
		final private File mDir;

		public PendingDirObserver(File dir) {
			super(dir.getPath(), FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
			mDir = dir;
			// Kept here while watching, so that it isn't collected.
			mPendingObservers.add(this);
		}

		@Override
		public void onEvent(int event, String path) {
			if (mPresentationFileFilter.accept(mDir) && mPendingObservers.remove(this)) {
				stopWatching();
				mPresentationList.edit().add(mDir).commit();
			}
		}
	}

}

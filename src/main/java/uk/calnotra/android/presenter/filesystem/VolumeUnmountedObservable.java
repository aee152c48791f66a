/*
 * Notifies its observers when the external storage directory reports an unmount event through a
 * FileObserver. start() begins watching only while ExternalStorageMonitors says storage is
 * mounted, and returns whether it did; stop() ends watching. Observers receive a Pair of the raw
 * event mask and the path.
 */
package uk.calnotra.android.presenter.filesystem;

import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.Observable;

import uk.calnotra.android.Pair;

class VolumeUnmountedObservable extends Observable {
	/**
	 * inotify's IN_UNMOUNT bit, which FileObserver passes on in its event mask but has no name for.
	 */
	private static final int UNMOUNTED = 0x2000;

	private FileObserver mMountStatusWatcher = new VolumeUnmountedFileObserver(
			Environment.getExternalStorageDirectory());

	private class VolumeUnmountedFileObserver extends FileObserver {
		public VolumeUnmountedFileObserver(final File path) {
			super(path == null ? null : path.getPath());
		}

		public void onEvent(final int event, final String path) {
			// All UNMOUNTED bits must be set; other events, such as plain file changes in the
			// directory, are ignored.
			if ((event & UNMOUNTED) == UNMOUNTED) {
				Log.i("VolumeUnmountedObservable",
						"UNMOUNT event recieved.");
				setChanged();
				notifyObservers(Pair.<Integer, String> make(event, path));
			}
		}
	}

	public VolumeUnmountedObservable() {
		/* no-op */
	}
	
	public boolean start() {
		boolean started;
		if (ExternalStorageMonitors.isSdCardMounted()) {
			mMountStatusWatcher.startWatching();
			started = true;
		} else {
			started = false;
		}
		
		return started;
	}

	public void stop() {
		mMountStatusWatcher.stopWatching();
	}
}

/*
 * Backs a list view with presentation directories kept in a TreeList sorted by path. Watchers
 * change the list through edit(), which hands the Updater to an asynchronous committer bound to
 * the UI-thread handler. The constructor insists that handler belongs to the main looper. Each
 * row's Presentation is built on demand from the file and the shared FileCache when the view asks
 * for it.
 */
package uk.calnotra.android.presenter.presentation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.collections.list.TreeList;

import uk.calnotra.android.edit.ChangeSet;
import uk.calnotra.android.edit.Committer;
import uk.calnotra.android.edit.Committers;
import uk.calnotra.android.edit.Editable;
import uk.calnotra.android.edit.Editor;
import uk.calnotra.android.presenter.cache.FileCache;
import uk.calnotra.android.presenter.filesystem.ExternalStorageMonitors;
import uk.calnotra.android.presenter.graphics.PresentationView;

/**
 * A list adapter that presents the set of presentations that it contains.
 */
public class PresentationListAdapter extends BaseAdapter implements
		ListAdapter, Editable<File> {

	private final FileCache mFileCache;
	private final Handler mUiThreadHandler;
	private final Context mContext;
	private final Committer<File> mCommiter;
	private final TreeList mSortedFiles;
	private final Comparator<File> FILE_COMPARATOR;

	public PresentationListAdapter(FileCache fileCache,
			Handler uiThreadHandler, Context context) {
		super();
		FILE_COMPARATOR = new FileComparator();
		if (context == null) {
			throw new NullPointerException();
		} else if (fileCache == null) {
			throw new NullPointerException();
		} else if (uiThreadHandler == null) {
			throw new NullPointerException();
		} else if (!Looper.getMainLooper().equals(uiThreadHandler.getLooper())) {
			throw new IllegalArgumentException(
					"The specified handler does not appear"
							+ " to be the UI thread's handler. It's Looper is"
							+ " not equal to Looper.getMainLooper()");
		}
		mContext = context;
		mUiThreadHandler = uiThreadHandler;
		mFileCache = fileCache;
		mSortedFiles = new TreeList();
		mCommiter = new Updater();
	}

	/**
	 * The stored list is kept while the card is unmounted, so rows reappear on remount without
	 * being re-added.
	 */
	@Override
	public int getCount() {
		/*
		 * Nothing is shown while the SD card is not mounted
		 */
		return (ExternalStorageMonitors.isSdCardMounted()) ? mSortedFiles
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// May throw the unchecked PresentationException if the directory has changed since it was
		// added.
		return Presentation.getPresentation((File) mSortedFiles.get(position),
				mFileCache);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever an edit inserts or removes an earlier entry.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final PresentationView pv;

		if ((convertView != null) && (convertView instanceof PresentationView)) {
			pv = (PresentationView) convertView;
		} else {
			pv = new PresentationView(mContext);
		}
		final Presentation p = (Presentation) getItem(pos);
		pv.setPresentation(p);
		return pv;
	}

	@Override
	public Editor<File> edit() {
		return Editor.getInstance(Committers.asyncCommitter(mUiThreadHandler,
				mCommiter));
	}

	private void insertPresentation(File file) {
		// A negative result encodes -(insertion point) - 1: for [a, c], searching b returns -2,
		// giving index 1. A file already present returns a non-negative index and is not added
		// twice.
		final int insertionPoint = Collections.binarySearch(mSortedFiles, file,
				FILE_COMPARATOR);
		final int insertionIndex = (insertionPoint >= 0) ? insertionPoint
				: (-insertionPoint) - 1;

		if (insertionPoint < 0) {
			mSortedFiles.add(insertionIndex, file);
		}
	}

	private void removePresentation(File file) {
		final int index = Collections.binarySearch(mSortedFiles, file,
				FILE_COMPARATOR);
		if (index >= 0) {
			mSortedFiles.remove(index);
		}
	}

	private class Updater implements Committer<File> {

		@Override
		public void commit(ChangeSet<File> set) {
			// A clearing set empties the list and returns, so any additions or removals in the
			// same set are not applied.
			if (set == null) {
				throw new NullPointerException("changeset was null");
			} else if (set.isClearing()) {
				mSortedFiles.clear();
				notifyDataSetChanged();
				return;
			} else if (set.getRemovals().isEmpty()
					&& set.getAdditions().isEmpty()) {
				return;
			}
			// Removals run before additions, so a file both removed and added in one set ends up
			// present.
			for (File f : set.getRemovals()) {
				removePresentation(f);
			}
			for (File f : set.getAdditions()) {
				insertPresentation(f);
			}
			notifyDataSetChanged();

		}
	}

	private static class FileComparator implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			// File.compareTo orders paths lexicographically; the binary searches rely on this
			// matching the order the list was built in.
			return lhs.compareTo(rhs);
		}
	}
}

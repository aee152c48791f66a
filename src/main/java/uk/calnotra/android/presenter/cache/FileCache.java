package uk.calnotra.android.presenter.cache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Per-file cache that holds values only through SoftReferences, so entries may be reclaimed under
 * memory pressure and reloaded on the next get().
 */
public final class FileCache {

	/*
	 * The loader will either return, or throw if it cannot return the
	 * requested data for some reason.
	 */
	public static interface Loader<T> {
		T loadFile(final File file, final FileCache callingCache)
				throws LoaderException;
	}

	public static class LoaderException extends RuntimeException {
		private static final long serialVersionUID = -2114162501534169010L;

		public LoaderException() {
			super();
		}

		public LoaderException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public LoaderException(String detailMessage) {
			super(detailMessage);
		}

		public LoaderException(Throwable throwable) {
			super(throwable);
		}
	}

	/**
	 * One map serves all value types. The type a caller asks for must match what was stored for
	 * that file, or a ClassCastException appears at the call site.
	 */
	private final HashMap<File, SoftReference<?>> mCache = new HashMap<File, SoftReference<?>>();

	public boolean invalidate(final File target) {
		return mCache.remove(target) != null;
	}

	/*
	 * Gets a data item associated with target. If the item is not found in
	 * cache, then the loader will be called. If the item has previously been
	 * loaded, and has not been GC'd yet, then that same item is returned.
	 */
	public <T> T get(final File target, final Loader<T> loader)
			throws LoaderException {
		if (target == null) {
			throw new RuntimeException("target file was null");
		} else if (!target.exists() || !target.canRead()) {
			// A missing or unreadable file fails before the cache is consulted, even if a value
			// for it is still cached.
			throw new LoaderException(String.format(
					"Unable to access file '%s'", target));
		} else if (loader == null) {
			throw new RuntimeException("loader was null");
		}

		T instance = getIfCached(target);

		// A null from the loader is stored too, but it reads back as a miss, so the loader runs
		// again next time.
		if (instance == null) {
			instance = loader.loadFile(target, this);
			mCache.put(target, new SoftReference<T>(instance));
		}
		
		return instance;
	}

	public <T> T getIfCached(final File target) {
		@SuppressWarnings("unchecked")
		final SoftReference<T> cache = (SoftReference<T>) mCache.get(target);
		
		// Returns null both when the file was never loaded and when its value was reclaimed.
		return cache == null ? null : cache.get();
	}
}

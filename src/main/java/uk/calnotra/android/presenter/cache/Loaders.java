/*
 * Holds shared FileCache loaders; BITMAP_LOADER decodes image files into BitmapDrawable instances.
 */
package uk.calnotra.android.presenter.cache;

import android.graphics.drawable.BitmapDrawable;

public final class Loaders {
	private Loaders() {
		/* no-op */
	}

	public static final FileCache.Loader<BitmapDrawable> BITMAP_LOADER = new BitmapDrawableLoader();
}

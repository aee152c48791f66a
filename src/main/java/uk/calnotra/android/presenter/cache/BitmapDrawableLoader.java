package uk.calnotra.android.presenter.cache;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.File;

/**
 * Loads a file as a BitmapDrawable from its path. The callingCache argument is not used.
 */
class BitmapDrawableLoader implements FileCache.Loader<BitmapDrawable> {

	@Override
	public BitmapDrawable loadFile(final File file,
			final FileCache callingCache) throws FileCache.LoaderException {
		final BitmapDrawable bitmap = new BitmapDrawable(file.getPath());
		
		// The constructor never returns null; a file that can't be decoded gives no bitmap.
		if (bitmap.getBitmap() == null) {
			Log.e(getClass().getSimpleName(), String.format("Failed to load bitmap for file '%s'", file.getPath()));
		}
		
		return bitmap;
	}

}

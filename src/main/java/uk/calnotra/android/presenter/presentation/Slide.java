package uk.calnotra.android.presenter.presentation;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.File;

import uk.calnotra.android.presenter.cache.FileCache;
import uk.calnotra.android.presenter.cache.FileCache.LoaderException;
import uk.calnotra.android.presenter.cache.Loaders;

public final class Slide {

	private final File mImageFile;
	private final String mDescription;
	private final String mTitle;
	private final FileCache mCache;

	/**
	 * A null cache is not checked here. It fails only when getImage is called.
	 */
	public Slide(File imageFile, FileCache cache, String title,
			String description) {
		if (imageFile == null) {
			throw new RuntimeException("imageFile was null");
		}
		mImageFile = imageFile;
		mCache = cache;
		mDescription = description;
		mTitle = title;

	}

	/**
	 * Returns the image of this slide.
	 * 
	 * @param canBlock
	 *            <code>true</code> for blocking call, <code>false</code>
	 *            returns immediately.
	 * 
	 * @return the bitmap drawable, or <code>null</code> if an error occurred.
	 */
	public BitmapDrawable getImage(boolean canBlock) {
		BitmapDrawable slideImg = null;
		// With canBlock true, the image may be read and decoded on the calling thread. With false,
		// only an already cached image is returned, and no load is started.
		if (canBlock) {
			try {
				slideImg = mCache.get(mImageFile, Loaders.BITMAP_LOADER);
			} catch (LoaderException e) {
				Log.e("Slide", "Error loading slide.", e);
			}
		} else {
			// This cast assumes the cache holds a BitmapDrawable for this file. It returns null
			// when the image is not cached yet.
			slideImg = (BitmapDrawable) mCache.getIfCached(mImageFile);
		}
		return slideImg;
	}

	/**
	 * @return the description flavor text or <code>null</code> if there is none
	 *         for this slide.
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * @return the title of this slide or <code>null</code> if there is none for
	 *         this slide.
	 */
	public String getTitle() {
		return mTitle;
	}
}

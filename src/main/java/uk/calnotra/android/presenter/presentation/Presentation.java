/*
 * Loads a presentation from a directory that holds a JSON metadata file, keeping the parsed result
 * in a FileCache keyed by that metadata file. getPresentation checks the directory and then asks
 * the cache for the metadata file with LOADER, which reads title, id, thumbnail, logo and slides
 * and builds a Slide for each listed image that exists. Thumbnail, logo and slide images are
 * fetched later through the same cache with the bitmap loader, so loading a presentation does not
 * decode any image. deletePresentation removes the directory's entries and then the directory
 * itself.
 */
package uk.calnotra.android.presenter.presentation;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import uk.calnotra.android.presenter.cache.FileCache;
import uk.calnotra.android.presenter.cache.FileCache.Loader;
import uk.calnotra.android.presenter.cache.FileCache.LoaderException;
import uk.calnotra.android.presenter.cache.Loaders;
import uk.calnotra.android.presenter.filesystem.ExternalStorageMonitors;

/**
 * Represents the presentations.
 */
public class Presentation {
	public static final String METADATA_FILENAME = ".presentation";

	private final File mPath;
	private final String mTitle;
	private final String mID;
	private final List<Slide> mSlides;
	private final FileCache mCache;
	private final File mThumbnail;
	private final File mLogo;

	/**
	 * A separate instance from PresentationFileFilter.PRESENTATION_FILEFILTER, with the same
	 * accept rule.
	 */
	public static final FileFilter FILE_FILTER = new PresentationFileFilter();

	/**
	 * Package-private; in this file only LOADER builds instances, so every field comes from a
	 * parsed metadata file.
	 */
	Presentation(FileCache cache, File presentationDir, File thumbnail,
			File logo, String title, String id, List<Slide> slides) {
		mPath = presentationDir;
		mTitle = title;
		mID = id;
		// Callers of getSlides cannot change the list through this view.
		mSlides = Collections.unmodifiableList(slides);
		mCache = cache;
		mThumbnail = thumbnail;
		mLogo = logo;
	}

	/**
	 * A null file gives a PresentationException, but a null cache gives a plain RuntimeException.
	 * Because the cache is keyed by the metadata file, a second call for the same directory can be
	 * answered from the cache instead of parsing the file again.
	 */
	public static Presentation getPresentation(File file, FileCache cache)
			throws PresentationException {
		if (file == null) {
			throw new PresentationException("null directory");
		} else if (cache == null) {
			throw new RuntimeException("file cache was null");
		}
		Presentation presentation = null;

		// If it's on the SD card path but the card isn't mounted, only an
		// already cached presentation (if any) can be returned.
		if (file.getPath().startsWith(
				Environment.getExternalStorageDirectory().getPath())
				&& !ExternalStorageMonitors.isSdCardMounted()) {
			presentation = (Presentation) cache.getIfCached(getMetadataFile(file));
		} else {
			if (!(file.exists())) {
				throw new PresentationException(String.format(
						"The directory does not exist: '%s'.", file.getPath()));
			} else if (!file.isDirectory()) {
				throw new PresentationException(String.format(
						"The specified location is not a directory: '%s'.",
						file.getPath()));
			} else {
				// For a directory "deck", this is "deck/.presentation", the key used both here and
				// in the unmounted branch above.
				final File metadataFile = getMetadataFile(file);
				if (!(metadataFile.exists())) {
					throw new PresentationException(
							String.format(
									"The specified location '%s' does not contain a file named %s.",
									file.getAbsolutePath(), METADATA_FILENAME));
				}
				try {
					presentation = cache.get(metadataFile, LOADER);
				} catch (LoaderException e) {
					Log.e("Presentation", "Error loading presentation.", e);
					// PresentationException is unchecked, so callers such as the list adapter need
					// not catch it.
					throw new PresentationException(e);
				}
			}
		}

		return presentation;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getID() {
		return mID;
	}

	public File getPath() {
		return mPath;
	}

	/**
	 * Returns the thumbnail of this presentation, or null if it cannot be
	 * loaded.
	 * 
	 * @return bitmap drawable, or <code>null</code>.
	 */
	public BitmapDrawable getThumbnail() {
		BitmapDrawable thumbnail = null;
		try {
			// An unreadable thumbnail is only logged, so callers must handle a null result.
			thumbnail = mCache.get(mThumbnail, Loaders.BITMAP_LOADER);
		} catch (LoaderException e) {
			Log.e("Presentation",
					String.format(
							"Error loading thumbnail for presentation: %s",
							this.toString()), e);
		}
		return thumbnail;
	}

	/**
	 * Returns the logo of this presentation, or null if it could not be loaded.
	 * 
	 * @return the logo.
	 */
	public BitmapDrawable getLogo() {
		BitmapDrawable logo = null;
		try {
			logo = mCache.get(mLogo, Loaders.BITMAP_LOADER);
		} catch (LoaderException e) {
			Log.e("Presentation",
					String.format("Error loading logo for presentation: %s",
							this.toString()), e);
		}
		return logo;
	}

	/**
	 * Returns the slides in this presentation in the order they are displayed.
	 * 
	 * @return the sorted list of slides, cannot be null.
	 */
	public List<Slide> getSlides() {
		return mSlides;
	}

	private static File getMetadataFile(File fileOrDirectory) {
		return new File(fileOrDirectory, METADATA_FILENAME);
	}

	private static final Loader < Presentation> LOADER = new Loader< Presentation>()
	{

		// One parser is shared by every load through LOADER.
		private JSONParser parser = new JSONParser();

		public Presentation loadFile(File file, FileCache cache)

				throws LoaderException {

			Reader reader = null;

			try {

				reader = new FileReader(file);

				final Object o = parser.parse(reader);

				String title;
				String ID;
				String logoFilename;
				String thumbnailFilename;
				JSONArray slides;

				// A top-level JSON array or scalar is rejected here. The LoaderException thrown
				// below is itself caught by the catch (Exception) further down and wrapped a
				// second time.
				if (o != null && o instanceof JSONObject) {

					final JSONObject presentationObject = (JSONObject) o;
					title = (String) presentationObject.get("title");
					ID = (String) presentationObject.get("id");
					thumbnailFilename = (String) presentationObject
							.get("thumbnail");
					logoFilename = (String) presentationObject.get("logo");
					slides = (JSONArray) presentationObject.get("slides");

				} else {
					throw new LoaderException(new PresentationException(
							"Could not parse metadata."));
				}
				// Missing logo or thumbnail keys are logged and replaced, so a File can still be
				// built for the constructor.
				if (logoFilename == null) {
					Log.e("Presentation Loader", String.format(
							"No 'logo' tag in metadata for %s", file.getPath()));
					logoFilename = "";
				}
				if (thumbnailFilename == null) {
					Log.e("Presentation Loader", String.format(
							"No 'thumbnail' tag in metadata for %s",
							file.getPath()));
					thumbnailFilename = "";
				}

				// Slide paths are resolved against the directory holding the metadata file: with
				// "src":"1.png" and metadata at "deck/.presentation", the image is "deck/1.png".
				File rootDir = file.getParentFile();
				List<Slide> slideList;
				if (slides == null) {
					Log.w("Presentation", String.format(
							"No \"slides\" tag in presentation '%s'",
							rootDir.getPath()));
					// A missing "slides" key yields an empty, immutable list rather than failing
					// the load.
					slideList = Collections.emptyList();
				} else {
					slideList = new ArrayList<Slide>(slides.size());
					for (Object e : slides) {
						// A slide entry that is not a JSON object, or a non-string field, throws
						// ClassCastException, which fails the whole load through the catch below.
						final JSONObject slide = (JSONObject) e;
						String src = (String) slide.get("src");

						if (src == null) {
							Log.w("Presentation", String.format(
									"no \"src\" specified for"
											+ " slide in '%s', ignoring"
											+ " slide", file.getPath()));
							continue;
						}
						// Slides whose src is missing or whose file does not exist are dropped, so
						// slide indexes can differ from positions in the JSON array.
						File imageFile = new File(rootDir, src);
						if (!imageFile.exists()) {
							Log.w("Presentation", String
									.format("Image file not found: '%s',"
											+ " ignoring slide",
											imageFile.getPath()));
							continue;
						}

						// Title and description are stored as read and may be null.
						slideList.add(new Slide(imageFile, cache,
								(String) slide.get("title"), (String) slide
										.get("description")));
					}
				}

				return new Presentation(cache, rootDir, new File(
						rootDir, thumbnailFilename), new File(rootDir,
						logoFilename), title, ID, slideList);
			} catch (Exception e) {
				throw new LoaderException(String.format(
						"Error loading presentation from '%s'.", file), e);
			}

			finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// A failure to close surfaces as a RuntimeException thrown from finally,
						// which replaces any exception already leaving the try block.
						throw new RuntimeException("Could not close reader.", e);
					}
				}
			}

		}

	};

	/**
	 * Delete the presentation from the file system.
	 */
	public void deletePresentation() {
		// listFiles returns null when the path is not a readable directory, and then nothing is
		// deleted.
		File[] files = mPath.listFiles();
		if (files == null) {
			return;
		}
		// Only direct entries are deleted, and File.delete does not remove a non-empty
		// subdirectory; the results are ignored.
		for (File f : files) {
			f.delete();
		}
		try {
			// An argument list keeps a path with spaces whole, and waiting lets the removal finish
			// before this returns.
			Runtime.getRuntime().exec(
					new String[] { "rmdir", mPath.getPath() }).waitFor();
		} catch (IOException e) {
			// Both failures of the external command surface as unchecked exceptions; its exit code
			// is not checked.
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		try {
			Runtime.getRuntime().exec(
					new String[] { "ls", mPath.getPath() });
		} catch (IOException e) {
		}

	}

	/**
	 * Reads the whole stream in 256-char chunks with the platform default charset, returning null
	 * if a read fails.
	 */
	private static String readIntoString(InputStream in) {
		Reader reader = new InputStreamReader(in);
		char[] readBuf = new char[256];
		StringBuilder sb = new StringBuilder();
		try {
			int amtRead;
			while ((amtRead = reader.read(readBuf)) != -1) {
				sb.append(readBuf, 0, amtRead);
			}
			return sb.toString();
		} catch (IOException e) {
		}
		return null;
	}

}

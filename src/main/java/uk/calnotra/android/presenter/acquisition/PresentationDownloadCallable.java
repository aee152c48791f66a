/*
 * Downloads one presentation from a web server and installs it in a folder on external storage,
 * posting notifications as it goes. call() fetches the metadata, makes a working folder in the
 * hidden cache folder, and downloads each slide and then the thumbnail and logo into it through
 * downloadImage and ImageFileResponseHandler. It then writes a .presentation JSON index, removes
 * any older copy, and renames the working folder to "<id>-[<modCount>]". Progress, success and
 * failure notifications all share one notification id, so each replaces the one before.
 */
package uk.calnotra.android.presenter.acquisition;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import uk.calnotra.android.Pair;
import uk.calnotra.android.os.Notifications;
import uk.calnotra.android.presenter.filesystem.ExternalStorageMonitors;
import uk.calnotra.android.presenter.filesystem.FileUtils;
import uk.calnotra.android.shareanywhere.R;

/**
 * Object that downloads brochures in the background.
 * 
 */
public class PresentationDownloadCallable implements Callable<Void> {
	public static final String TAG = "PresentationDownloader";

	/** This parent directory where the brochures will be downloaded. */
	private final File mPresentationsDirectory;

	private final Context mContext;

	/** The brochure to download. */
	private final String mPresentationID;

	/**
	 * Created on the first notifyProgress call and reused for later progress updates.
	 */
	private Notification mProgressNotification;

	/**
	 * One id for all three kinds of notification, so success or failure replaces the progress bar
	 * instead of appearing beside it.
	 */
	private final int mNotificationId;

	private final NotificationManager mNotificationManager;

	/** The dir to download the brochures to. */
	private final File mPresentationCacheDir;

	/** Download caches dir name. */
	private static final String DL_CACHE_DIR_NAME = ".dl-tmp";

	private static final File TEMP_DIR = new File(
			Environment.getExternalStorageDirectory() + "/tmp");

	/**
	 * Rejects a null context, a null id or an empty id. Creates the cache folder here, so it
	 * exists before call() makes working folders in it.
	 */
	public PresentationDownloadCallable(Context context, String presentationID) {
		if (context == null)
			throw new NullPointerException("null context");

		if (presentationID == null)
			throw new NullPointerException("presentationID was null");

		if (presentationID.length() == 0)
			throw new IllegalArgumentException("presentationID was empty");

		mContext = context;
		mPresentationID = presentationID;
		mPresentationsDirectory = new File(Environment
				.getExternalStorageDirectory()
				+ "/", mContext.getResources().getString(
				R.string.presentationDirectory));
		mPresentationCacheDir = new File(mPresentationsDirectory, DL_CACHE_DIR_NAME);
		mNotificationId = Notifications.getNotificationId();
		mNotificationManager = Notifications.getManager(context);

		if (!mPresentationCacheDir.exists()) {
			mPresentationCacheDir.mkdirs();
		}

	}

	/**
	 * A negative target means the slide count is not known yet, and both numbers then show as "?".
	 * For example, (0, -1) shows "? of ? images" and (2, 5) shows "2 of 5 images".
	 */
	private void notifyProgress(int progress, int target) {
		if (mProgressNotification == null) {
			// initialize it.
			mProgressNotification = new Notification(
					R.drawable.notification_icon, "Download starting",
					System.currentTimeMillis());

			// Runs only when the notification is first built, clearing any earlier notification
			// left under this id.
			mNotificationManager.cancel(mNotificationId);
		}

		mProgressNotification.setLatestEventInfo(mContext,
				String.format("Downloading %s", mPresentationID), String
						.format("Download in progress. %s of %s images",
								(target < 0 ? "?" : progress),
								target < 0 ? "?" : Integer.toString(target)),
				PendingIntent.getActivity(mContext, 0, new Intent(), 0));

		mNotificationManager.notify(mNotificationId, mProgressNotification);
	}

	/**
	 * Cancels first, so the finished message replaces the progress notification under the same id.
	 */
	private void notifySuccess() {
		Notification n = new Notification(R.drawable.notification_icon,
				"Download completed", System.currentTimeMillis());

		String title = "Download Complete";
		n.setLatestEventInfo(mContext, title, String.format(
				"Finished downloading %s", mPresentationID), PendingIntent
				.getActivity(mContext, 0, new Intent(), 0));

		mNotificationManager.cancel(mNotificationId);
		mNotificationManager.notify(mNotificationId, n);
	}

	private void notifyFailure() {
		Notification n = new Notification(R.drawable.notification_icon,
				String.format("Could not download %s", mPresentationID), System
						.currentTimeMillis());

		String title = "Problem downloading presentation";
		n.setLatestEventInfo(mContext, title, String.format(
				"Could not download %s", mPresentationID), PendingIntent
				.getActivity(mContext, 0, new Intent(), 0));

		mNotificationManager.cancel(mNotificationId);
		mNotificationManager.notify(mNotificationId, n);
	}

	/**
	 * Steps run in a set order: check storage, fetch metadata, download into the working folder,
	 * remove old copies, then rename. Any exception posts the failure notification and is
	 * rethrown, so whoever runs this callable still sees the error.
	 */
	@Override
	public Void call() throws Exception {
		try {
			notifyProgress(0, -1);

			if (!ExternalStorageMonitors.isSdCardMounted()) {
				throw new IllegalStateException(
						"The SD card is not mounted.");
			}

			// get the presentation meta-data from the server.
			PresentationResponse presentation = getPresentationMetadata();

			File cacheDir;
			try {
				// FileUtils builds the working folder inside the cache folder, with the cleaned
				// presentation id in its name.
				cacheDir = FileUtils.makeTempDirectory(mPresentationCacheDir,
						8, cleanFileNameString(presentation.getId()), null);
			} catch (FileNotFoundException e) {
				// Turns the checked exception into an unchecked one. The outer catch still posts
				// the failure notification.
				throw new RuntimeException(e);
			}

			// make sure the cache directory is deleted when the VM exits too.
			cacheDir.deleteOnExit();

			// download all the slides into the cache directory.
			downloadPresentation(presentation, cacheDir);

			// For id "abc 1" and modCount 4, format gives "abc 1-[4]" and cleaning turns it into
			// "abc_1-[4]".
			File presentationDir = new File(mPresentationsDirectory,
					cleanFileNameString(String.format("%s-[%d]",
							presentation.getId(), presentation.getModCount())));

			// Any copy of this brochure, whatever its modCount, is replaced.
			for (File oldCopy : findCopies(presentation.getId())) {
				// move out of the way and delete
				File tmpDir;
				try {
					tmpDir = FileUtils
							.makeTempDirectory(mPresentationCacheDir, 8,
									cleanFileNameString("pending-removal"),
									null);
				} catch (FileNotFoundException e) {
					throw new RuntimeException(e);
				}
				// Moving the old copy into the cache folder takes it out of the presentations
				// folder before the slower recursive delete starts.
				oldCopy.renameTo(tmpDir);
				// try to delete but don't worry if we fail.

				deleteDir(tmpDir);
			}

			// make the new presentation visible by renaming the root
			// cache dir to the final name.

			boolean success = cacheDir.renameTo(presentationDir);

			// The new copy becomes visible only through this rename. If it fails, the download
			// counts as failed.
			if (!success) {
				throw new RuntimeException(String.format(
						"Could not rename '%s' to '%s'.", cacheDir.getPath(),
						presentationDir.getPath()));
			}
		} catch (Exception e) {
			notifyFailure();
			throw e;
		}

		// Reached only when every step above completed without an exception.
		notifySuccess();

		return null;
	}

	/** @return the folders that hold a copy of the brochure {@code id}, whatever their modCount. */
	private File[] findCopies(String id) {
		// Cleaned the same way as the folder name built in call(), so the prefix lines up with
		// names that this class creates.
		final String prefix = cleanFileNameString(id + "-[");
		final File[] copies = mPresentationsDirectory.listFiles(new FileFilter() {
			public boolean accept(File f) {
				// With prefix "abc_1-[", the name "abc_1-[4]" matches, but "abc_1-[]" and
				// "abc_1-[4]x" do not.
				return f.getName().startsWith(prefix)
						&& f.getName().substring(prefix.length()).matches("[0-9]+\\]");
			}
		});
		// listFiles returns null when the folder is missing or cannot be read; an empty array lets
		// callers loop without a check.
		return copies == null ? new File[0] : copies;
	}

	/**
	 * Deletes files and subfolders recursively. Returns true only if every child and the folder
	 * itself were deleted; a missing folder returns false. Throws when given a plain file.
	 */
	private boolean deleteDir(File dir) {
		if (dir == null) {
			throw new NullPointerException("dir was null");
		}

		boolean success = false;

		if (dir.exists()) {
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();

				if (files != null) {
					success = true;
					for (File file : files) {
						if (file.isFile()) {
							// The &= keeps going after a failed delete, so as much as possible is
							// removed while the result still records the failure.
							success &= file.delete();
						} else if (file.isDirectory()) {
							success &= deleteDir(file);
						}
					}

					success &= dir.delete();
				}
			} else {
				throw new IllegalArgumentException("dir is not a directory");
			}
		}

		return success;
	}

	private PresentationResponse getPresentationMetadata() throws IOException,
			URISyntaxException {
		// The query parameter name, host and path come from string resources, and the presentation
		// id is the only query value.
		HttpClient httpclient = new DefaultHttpClient();

		List<BasicNameValuePair> queries = Collections
				.singletonList(new BasicNameValuePair(mContext.getResources()
						.getString(R.string.brochureQuery), mPresentationID));

		String queryString = URLEncodedUtils.format(queries, "UTF-8");

		URI url = URIUtils.createURI("http", mContext.getResources().getString(
				R.string.brochureHost), 80, mContext.getResources().getString(
				R.string.brochurePath), queryString, null);

		HttpGet httpget = new HttpGet(url);

		// PresentationResponseHandler turns the HTTP response into the metadata object.
		return httpclient.execute(httpget, PresentationResponseHandler
				.getInstance());
	}

	/**
	 * Deletes each file in turn and ignores whether each delete worked. A null list is rejected.
	 */
	private void deleteFiles(List<File> files) {
		if (files == null)
			throw new NullPointerException("files was null");

		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * Downloads a presentation. Failed downloads are deleted, successful
	 * downloads are left in the destination directory.
	 * 
	 * @param presentationMetadata
	 * @param destinationDir
	 * @throws URISyntaxException
	 */
	private void downloadPresentation(PresentationResponse presentationMetadata,
			File destinationDir) throws IOException, URISyntaxException {

		// The metadata must not be null; destinationDir must already exist, because downloadImage
		// writes into it.
		if (presentationMetadata == null) {
			throw new NullPointerException();
		}

		try {

			ArrayList<Pair<File, String>> slides = new ArrayList<Pair<File, String>>();

			int currentSlide = 0;

			int totalSlides = presentationMetadata.getSlides().size();

			for (Pair<Integer, String> slideData : presentationMetadata
					.getSlides()) {
				// Progress is posted before each slide starts, so with 5 slides the last update
				// reads "4 of 5".
				notifyProgress(currentSlide, totalSlides);

				// Each slide is saved as "slide-<image id>" plus the extension that the handler
				// takes from the response. A retry count of 3 allows 4 attempts.
				File slideImg = downloadImage(slideData.first(), destinationDir,
						"slide-" + slideData.first(), 3, ImageType.Slide);

				slides.add(Pair.make(slideImg, slideData.second()));

				++currentSlide;
			}

			// The leading dot keeps the thumbnail and logo names apart from the slide names.
			File thumbDestination = downloadImage(presentationMetadata
					.getThumbnail(), destinationDir, ".thumbnail", 3,
					ImageType.Thumbnail);

			File logoDestination = downloadImage(presentationMetadata.getLogo(),
					destinationDir, ".logo", 3, ImageType.Logo);

			// The index stores only the file names, so the index stays valid after call() renames
			// the folder.
			generatePresentationDotFile(destinationDir, presentationMetadata
					.getTitle(), presentationMetadata.getId(), slides,
					thumbDestination.getName(), logoDestination.getName());

		} catch (IOException e) {
			// leave nothing behind in the directory on the sdcard.
			deleteDir(destinationDir);
			// Only IOExceptions cause cleanup here; a URISyntaxException or runtime exception
			// leaves the folder for call() to handle.
			throw e;
		}
	}

	/**
	 * Replaces any character other than a letter, digit, '_', '-', '.', '[' or ']' with '_', so
	 * the length never changes. The builder is made only when a replacement is needed; otherwise
	 * the same string is returned.
	 */
	private static String cleanFileNameString(String filename) {
		StringBuilder newString = null;

		for (int i = 0, n = filename.length(); i < n; ++i) {
			char c = filename.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '-'
					&& c != '.' && c != '[' && c != ']') {
				if (newString == null)
					newString = new StringBuilder(filename);
				newString.setCharAt(i, '_');
			}
		}

		return newString == null ? filename : newString.toString();
	}

	/**
	 * Writes the .presentation file for the presentation, based on the
	 * responses that we got from the server.
	 * 
	 * @param presentationDirectory
	 *            The directory of the presentation.
	 * @param presentationTitle
	 *            The presentation title.
	 * @param presentationId
	 *            The presentation identifier.
	 * @param slideFiles
	 *            The files for each slide.
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	private static void generatePresentationDotFile(
			File presentationDirectory, String presentationTitle,
			String presentationId, Collection<Pair<File, String>> slideFiles,
			String thumb, String logo) throws IOException {
		// Construct the JSON object.

		JSONObject root = new JSONObject();

		// Keys of the top-level index object; "slides" is added after the loop.
		root.put("title", presentationTitle);
		root.put("id", presentationId);
		root.put("thumbnail", thumb);
		root.put("logo", logo);

		JSONArray jsonSlides = new JSONArray();

		for (Pair<File, String> slide : slideFiles) {
			JSONObject json = new JSONObject();

			json.put("src", slide.first().getName());
			json.put("description", slide.second());

			jsonSlides.add(json);
		}

		root.put("slides", jsonSlides);

		// Always named ".presentation" inside the presentation's folder.
		File dotPresentation = new File(presentationDirectory, ".presentation");
		Writer writer = null;
		try {
			writer = new FileWriter(dotPresentation);
			root.writeJSONString(writer);
		} catch (IOException e) {
			// Removes a partly written index, so no half-written JSON is left behind.
			if (dotPresentation.exists())
				dotPresentation.delete();

			throw e;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Downloads an image and stores it a file. The file name will be
	 * 'destination'.'<image format>'.
	 * 
	 * @param imageID
	 *            The brochures image unique identifier.
	 * @param destinationDir
	 *            The directory that will hold the file. Must exist.
	 * @param destinationFileName
	 *            The name fo the file, minus the extension.
	 * @param retryCount
	 *            The number of times to retry the download if there was an
	 *            error. Eg. a zero value means only try once. A value of 5
	 *            means try 6 times. i.e. retryCount + 1.
	 * @return A File object that references the newly created file.
	 * @throws IOException
	 *             If the image could not be downloaded. The description will be
	 *             indicate the reason.
	 * @throws URISyntaxException
	 *             Should never happen. If the API has changed (or this code was
	 *             ported) the URI may be invalid. The malformed URI will be
	 *             included
	 *             in the description.
	 */
	private static File downloadImage(int imageID, File destinationDir,
			String destinationFileName, int retryCount, ImageType imageType)
			throws IOException, URISyntaxException {
		// The file name must be non-empty and retryCount must not be negative.
		if (destinationDir == null)
			throw new NullPointerException("destinationDir was null");

		if (destinationFileName == null)
			throw new NullPointerException("destination was null");

		if (destinationFileName.length() == 0)
			throw new IllegalArgumentException(
					"destination file name was an empty string");

		if (retryCount < 0)
			throw new IllegalArgumentException(
					"retryCount was out of range. Can't be less than zero. was: "
							+ retryCount);

		HttpClient httpClient = new DefaultHttpClient();

		List<BasicNameValuePair> queries = new ArrayList<BasicNameValuePair>();

		// anti stupid HTTP compression proxy servers parameter.
		queries.add(new BasicNameValuePair("preventProxyCompression", ""));

		// Thumbnails send the id as "i" plus an empty "thumb" flag; logos send it as "logo";
		// slides, and any other type, send it as "i".
		switch (imageType) {
		case Thumbnail:
			queries.add(new BasicNameValuePair("i", Integer.toString(imageID)));
			queries.add(new BasicNameValuePair("thumb", ""));
			break;

		case Logo:
			queries.add(new BasicNameValuePair("logo", Integer.toString(imageID)));
			break;

		case Slide:
		default:
			queries.add(new BasicNameValuePair("i", Integer.toString(imageID)));
			break;
		}

		String queryString = URLEncodedUtils.format(queries, "UTF-8");

		URI url = URIUtils.createURI("http", "media-host.example", 80,
				"/getImage.php", queryString, null);

		HttpGet httpget = new HttpGet(url);

		ResponseHandler<File> handler = new ImageFileResponseHandler(
				destinationDir, destinationFileName);

		// Each IOException is retried until tries reaches retryCount, and the last one is then
		// rethrown. Other exceptions leave the loop at once.
		for (int tries = 0;; ++tries) {
			try {
				// The handler throws an IOException for a non-200 status, so server errors are
				// retried too.
				return httpClient.execute(httpget, handler);
			} catch (IOException e) {
				if (tries >= retryCount) {
					throw e;
				}
			}
		}
	}

	/**
	 * Checks the response, works out the image type from Content-Type, and streams the body into
	 * "<baseName>.<type>" inside the given folder.
	 */
	private static class ImageFileResponseHandler implements
			ResponseHandler<File> {
		/**
		 * A Content-Type token with this prefix carries a ROT13-encoded image subtype and marks
		 * the body as encrypted.
		 */
		public static final String ANTI_STUPID_PROXY_SERVER_MIME_PREFIX = "application/dont.resample.my.images.mr.bandwidth.saving.proxy.kthx+";

		private final String mBaseName;

		private final File mDirectory;

		/**
		 * Key used to decrypt bodies that were served under the prefixed content type.
		 */
		private static final SecretKeySpec IMG_KEY = new SecretKeySpec(
				("PLACEHOLDER_KEY!").getBytes(), "AES/CBC/PKCS7Padding");

		public ImageFileResponseHandler(File directory, String baseName) {
			if (directory == null)
				throw new NullPointerException("directory was null");

			if (baseName == null)
				throw new NullPointerException("base filename was null");

			mBaseName = baseName;
			mDirectory = directory;
		}

		@Override
		public File handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			if (response == null)
				throw new NullPointerException("response was null");

			int status = response.getStatusLine().getStatusCode();

			if (status != HttpStatus.SC_OK) {
				throw new IOException(String.format(
						"Error: server responded with status: %d", status));
			}

			HttpEntity entity = response.getEntity();

			// Raised as NullPointerException, not IOException, so the retry loop in downloadImage
			// does not retry it.
			if (entity == null) {
				throw new NullPointerException("entity was null");
			}

			Header contentTypeHeader = entity.getContentType();

			if (contentTypeHeader == null)
				throw new IOException("No Content-Type header recieved.");

			String contentType = contentTypeHeader.getValue();

			String type = null;

			boolean needsDecryption = false;

			// Ah, the joys of intermediate proxy servers that do compression. :|
			for (String parts : contentType.split(" ")) {
				parts = parts.trim();

				if (parts.startsWith("image/")) {
					// A bare "image/" with no subtype is ignored.
					if (parts.length() > "image/".length())
						type = parts.substring("image/".length());
				} else if (parts
						.startsWith(ANTI_STUPID_PROXY_SERVER_MIME_PREFIX)) {
					String rotImgType = parts
							.substring(ANTI_STUPID_PROXY_SERVER_MIME_PREFIX
									.length());
					type = rot13(rotImgType);
					needsDecryption = true;
				}
			}

			if (type == null) {
				throw new IOException(
						"Content-Type does not appear to be image/xxx: "
								+ contentType);
			}

			String filename = new StringBuffer().append(mBaseName).append('.')
					.append(type).toString();

			File imageFile = new File(mDirectory, filename);

			// Rejects a type that would put the file outside mDirectory. For example, base
			// "slide-3" and type "../x" give a parent of "slide-3..", which fails the check.
			File imageParent = imageFile.getCanonicalFile().getParentFile();
			if (imageParent == null
					|| !imageParent.equals(mDirectory.getCanonicalFile())) {
				throw new IOException(
						"Content-Type gives an invalid image file name: "
								+ contentType);
			}

			InputStream s = entity.getContent();

			// evil anti-proxy encryption bypass.
			if (needsDecryption) {
				try {
					// Wrapping the stream makes decryption happen while the copy below reads.
					// Setup errors become a RuntimeException, which is not retried.
					Cipher aesCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
					aesCipher.init(Cipher.DECRYPT_MODE, IMG_KEY);
					s = new CipherInputStream(s, aesCipher);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			BufferedOutputStream output = null;
			try {
				// FileOutputStream overwrites the file, so a retry replaces any partial file left
				// by an earlier attempt.
				output = new BufferedOutputStream(new FileOutputStream(
						imageFile));

				byte[] buff = new byte[4096];

				for (int i; (i = s.read(buff)) != -1;) {
					output.write(buff, 0, i);
				}

			} finally {
				// Both streams are closed in the finally block, even when the copy fails.
				if (output != null) {
					output.close();
				}

				if (s != null) {
					s.close();
				}
			}

			return imageFile;
		}

		/**
		 * Shifts each ASCII letter 13 places within its own case and keeps every other character.
		 * For example, "cat" becomes "png". Null and empty strings are returned unchanged.
		 */
		private static String rot13(String s) {
			if (s == null)
				return null;

			if (s.length() == 0)
				return s;

			StringBuilder rot = new StringBuilder(s);

			for (int i = 0; i < rot.length(); ++i) {
				char c = rot.charAt(i);

				int aOffset;

				// '@' and '[' sit just before 'A' and just after 'Z', and '`' and '{' sit just
				// before 'a' and just after 'z'.
				if (c > '@' && c < '[') {
					aOffset = 'A';
				} else if (c > '`' && c < '{') {
					aOffset = 'a';
				} else {
					continue;
				}

				rot.setCharAt(i, (char) ((c - aOffset + 13) % 26 + aOffset));

			}

			return rot.toString();
		}
	}

	/**
	 * Chooses which query parameters downloadImage sends for an image.
	 */
	private enum ImageType {
		Slide, Thumbnail, Logo,
	}

}

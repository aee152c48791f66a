/*
 * Tests that Archives.extractZipTo unpacks a zip raw resource into a folder, keeping the entries'
 * directory structure. It also checks that a second run into the same folder succeeds and restores
 * a deleted file. The zip is built in memory and served through a context whose resources return
 * it.
 */
package uk.calnotra.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {
	/** A context whose raw resource 1 is {@code zip}. */
	private static Context contextWithZip(byte[] zip) {
		Resources real = RuntimeEnvironment.getApplication().getResources();
		// openRawResource ignores the id and returns a new stream over the same bytes on each
		// call, so every extraction reads the zip from its start.
		Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(zip);
			}
		};
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	@Test
	public void extractsDirectoriesAndFilesAgainIntoExistingDirectories() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// putNextEntry closes the previous entry, so "dir/" stays empty and the two file
			// entries hold "hello" and "world".
			zip.putNextEntry(new ZipEntry("dir/"));
			zip.putNextEntry(new ZipEntry("dir/a.txt"));
			zip.write("hello".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("b.txt"));
			zip.write("world".getBytes(StandardCharsets.UTF_8));
		}
		Context context = contextWithZip(bytes.toByteArray());
		File destination = Files.createTempDirectory("unzip").toFile();

		Archives.extractZipTo(1, destination, context);
		assertEquals("hello", new String(Files.readAllBytes(new File(destination, "dir/a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("world", new String(Files.readAllBytes(new File(destination, "b.txt").toPath()), StandardCharsets.UTF_8));
		// The second run finds dir and dir/a.txt already present and b.txt missing. It must not
		// fail on the existing directory, and it must write b.txt again.
		new File(destination, "b.txt").delete();
		Archives.extractZipTo(1, destination, context);
		assertEquals("world", new String(Files.readAllBytes(new File(destination, "b.txt").toPath()), StandardCharsets.UTF_8));
	}
}

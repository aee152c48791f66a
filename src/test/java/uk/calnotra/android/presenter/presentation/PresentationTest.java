/*
 * Tests how Presentation loads a brochure folder from external storage through a FileCache:
 * metadata from the .presentation file, which slides it keeps, what it returns while storage is
 * unmounted, which folders it refuses, and what FILE_FILTER accepts. Each folder is made fresh
 * under a brochures directory, with copies of one stub image as its slide files.
 */
package uk.calnotra.android.presenter.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.calnotra.android.presenter.cache.FileCache;
import uk.calnotra.android.presenter.filesystem.Storage;

@RunWith(RobolectricTestRunner.class)
public class PresentationTest {
	private File root;

	@Before
	public void mount() {
		Storage.setMounted(true);
		root = new File(Environment.getExternalStorageDirectory(), "brochures");
	}

	private File folder(String name, String metadata, String... files) throws IOException {
		File dir = new File(root, name);
		dir.mkdirs();
		for (String f : files) {
			// The source path is relative to the working directory. Files.copy without options
			// throws if the target already exists, so each test uses a folder name of its own.
			Files.copy(new File("stubs/brochure-server/data/images/1.png").toPath(), new File(dir, f).toPath());
		}
		if (metadata != null) {
			Files.write(new File(dir, ".presentation").toPath(), metadata.getBytes(StandardCharsets.UTF_8));
		}
		return dir;
	}

	@Test
	public void aLoadedPresentationIsReturnedFromTheCacheWhileUnmounted() throws Exception {
		FileCache cache = new FileCache();
		File loaded = folder("a", "{\"id\":\"a\",\"slides\":[]}");
		File notLoaded = folder("b", "{\"id\":\"b\",\"slides\":[]}");
		Presentation presentation = Presentation.getPresentation(loaded, cache);
		Storage.setMounted(false);
		// With storage unmounted, a folder already loaded comes back as the same cached instance,
		// while one never loaded gives null instead of throwing.
		assertSame(presentation, Presentation.getPresentation(loaded, cache));
		assertNull(Presentation.getPresentation(notLoaded, cache));
	}

	@Test
	public void loaderSkipsSlidesWithoutSrcOrImageAndKeepsOrder() throws Exception {
		// Of the four slide entries, one has no src and one names a missing file. Both are
		// dropped, and the other two keep their order: 2.png, then 1.png.
		File dir = folder("c", "{\"id\":\"c\",\"title\":\"T\",\"slides\":[{\"src\":\"2.png\",\"description\":\"two\"},"
				+ "{\"description\":\"no src\"},{\"src\":\"gone.png\"},{\"src\":\"1.png\",\"title\":\"one\"}]}",
				"1.png", "2.png");
		Presentation p = Presentation.getPresentation(dir, new FileCache());
		assertEquals("c", p.getID());
		assertEquals("T", p.getTitle());
		List<Slide> slides = p.getSlides();
		assertEquals(2, slides.size());
		assertEquals("two", slides.get(0).getDescription());
		assertEquals("one", slides.get(1).getTitle());
	}

	@Test
	public void loaderGivesNoSlidesWithoutASlidesKey() throws Exception {
		assertTrue(Presentation.getPresentation(folder("d", "{\"id\":\"d\"}"), new FileCache()).getSlides().isEmpty());
	}

	@Test
	public void badFoldersAndMetadataThrow() throws Exception {
		File notJsonObject = folder("e", "[1, 2]");
		File noMetadata = folder("f", null);
		File plainFile = new File(folder("g", null), "file");
		plainFile.createNewFile();
		// The cases are JSON array metadata, a folder with no metadata file, a plain file, a path
		// that does not exist, and null. Each must throw PresentationException.
		for (File f : new File[] {notJsonObject, noMetadata, plainFile, new File(root, "missing"), null}) {
			assertThrows(PresentationException.class, () -> Presentation.getPresentation(f, new FileCache()));
		}
	}

	@Test
	public void fileFilterAcceptsOnlyFoldersHoldingAMetadataFile() throws Exception {
		// An empty object "{}" is enough to pass. A folder holding only images, the metadata file
		// itself, and a folder whose .presentation is a directory are all refused.
		assertTrue(Presentation.FILE_FILTER.accept(folder("h", "{}")));
		assertFalse(Presentation.FILE_FILTER.accept(folder("i", null, "1.png")));
		assertFalse(Presentation.FILE_FILTER.accept(new File(folder("j", "{}"), ".presentation")));
		File metadataFolder = new File(folder("k", null), ".presentation");
		metadataFolder.mkdir();
		assertFalse(Presentation.FILE_FILTER.accept(metadataFolder.getParentFile()));
	}
}

package uk.calnotra.android.presenter.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Checks that FileCache runs the loader once per file until the file is invalidated, and hands
 * back the very object it cached. The loader's counter marks each load, so "load 2" proves that
 * invalidate made the next get load again.
 */
public class FileCacheTest {
	@Test
	public void loadsOnceAndAgainAfterInvalidate() throws Exception {
		File file = File.createTempFile("cache", ".txt");
		AtomicInteger loads = new AtomicInteger();
		FileCache.Loader<Object> loader = (f, cache) -> "load " + loads.incrementAndGet();
		FileCache cache = new FileCache();
		assertNull(cache.getIfCached(file));
		assertEquals("load 1", cache.get(file, loader));
		assertSame(cache.get(file, loader), cache.getIfCached(file));
		assertTrue(cache.invalidate(file));
		assertEquals("load 2", cache.get(file, loader));

		file.delete();
		// The loader never reads the file, so this failure comes from the cache noticing the
		// deleted file, even though an entry for it is cached.
		assertThrows(FileCache.LoaderException.class, () -> cache.get(file, loader));
	}
}

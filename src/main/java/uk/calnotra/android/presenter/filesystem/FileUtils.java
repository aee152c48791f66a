package uk.calnotra.android.presenter.filesystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.SecureRandom;

public final class FileUtils {
	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final int MAX_ATTEMPTS = 100;
	private static final SecureRandom RANDOM = new SecureRandom();

	private FileUtils() {
		/* no-op */
	}

	/**
	 * Makes a new, empty directory in {@code parent} named {@code prefix}, then {@code length}
	 * random characters, then {@code suffix}. A null prefix or suffix is left out.
	 * 
	 * @throws FileNotFoundException
	 *             if no such directory could be made.
	 */
	public static File makeTempDirectory(final File parent, final int length, final String prefix,
			final String suffix) throws FileNotFoundException {
		for (int attempt = 0; attempt < MAX_ATTEMPTS; ++attempt) {
			final StringBuilder name = new StringBuilder();
			if (prefix != null) {
				name.append(prefix);
			}
			for (int i = 0; i < length; ++i) {
				name.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
			}
			if (suffix != null) {
				name.append(suffix);
			}

			final File dir = new File(parent, name.toString());
			// mkdir fails for a name that is taken, so a directory made here is always new.
			if (dir.mkdir()) {
				return dir;
			}
		}
		throw new FileNotFoundException(String.format("Could not make a directory in '%s'.", parent));
	}
}

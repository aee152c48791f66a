package uk.calnotra.android;

import java.util.Arrays;

/**
 * Static helpers for iterating over arrays.
 */
public final class ArrayIterators {
	private ArrayIterators() {
		/* no-op */
	}

	/**
	 * @return an {@link Iterable} over {@code array} in index order, or {@code null} for a
	 *         {@code null} array.
	 */
	public static <T> Iterable<T> iterable(final T[] array) {
		return (array == null) ? null : Arrays.asList(array);
	}
}

package uk.calnotra.android;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A 2-ple of elements that are possibly of different types. 
 *
 * @param <First> the type of the first element.
 * @param <Second> the type of the second element.
 */
public final class Pair<First, Second> {
	/**
	 * Pairs are immutable, so a Pair may be shared freely; the setters build new instances.
	 */
	private final First first;
	private final Second second;

	// Lazily computed hashCode
	private Integer hashcode;

	private Pair() {
		this(null, null);
	}

	private Pair(First first, Second second) {
		super();
		this.first = first;
		this.second = second;
	}

	/**
	 * Creates a new instance of {@code Pair<First, Second>} with first set to
	 * the supplied value and second set to the supplied value.
	 * 
	 * @param <First> the type of the first element.
	 * @param <Second> the type of the second element.
	 * @param first the first element.
	 * @param second the second element.
	 * 
	 * @return a new instance.
	 */
	public static <First, Second> Pair<First, Second> make(First first, Second second) {
		return new Pair<First, Second>(first, second);
	}

	/**
	 * Creates a new instance of {@code Pair<First, Second>} with first and
	 * second left to their default values.
	 * 
	 * @param <First> the type of the first element.
	 * @param <Second> the type of the second element.
	 * 
	 * @return a new instance.
	 */
	public static <First, Second> Pair<First, Second> make() {
		// Both elements are null.
		return make(null, null);
	}

	public First first() {
		return this.first;
	}

	public Second second() {
		return this.second;
	}

	/**
	 * Returns a new Pair and leaves the receiver unchanged; the same holds for setSecond.
	 */
	public Pair<First, Second> setFirst(First anFirst) {
		return new Pair<First, Second>(anFirst, second);
	}

	public Pair<First, Second> setSecond(Second anSecond) {
		return new Pair<First, Second>(this.first, anSecond);
	}

	@Override
	public boolean equals(Object object) {
		final boolean result;
		// Special cases
		if (object == null) {
			result = false;
		} else if (object == this) {
			result = true;
		} else if (object.getClass() != getClass()) {
			result = false;
		} else {
			final Pair<?, ?> other = (Pair<?, ?>) object;
			// EqualsBuilder treats two null elements as equal, so make() equals make().
			result = new EqualsBuilder()
					.append(this.first, other.first)
					.append(this.second, other.second)
					.isEquals();
		}

		return result;
	}

	@Override
	public int hashCode() {
		if (hashcode == null) {
			// HashCodeBuilder needs odd seed and multiplier values, and changing them changes
			// every cached hash.
			hashcode = new HashCodeBuilder(181, 599)
					.append(this.first)
					.append(this.second)
					.toHashCode();
		}
		return hashcode;
	}

	@Override
	public String toString() {
		final String result = new ToStringBuilder(this)
				.append("first", first)
				.append("second", second).toString();
		return result;
	}
}

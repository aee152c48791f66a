package uk.calnotra.android.edit;

import java.util.Set;

/**
 * Represents a set of changes applied to a collection. Not
 * required to be a snapshot.
 * 
 * @param <T>
 *            the element type of the {@link ChangeSet}.
 */
public abstract class ChangeSet<T> {
	/**
	 * Only subclasses construct this. The returned sets may be live views that change as edits
	 * continue, as in BasicMutableChangeSet.
	 */
	protected ChangeSet() {
		super();
	}

	/**
	 * @return {@code true} if all members of the collection will be removed,
	 *         {@code false} otherwise.
	 */
	public abstract boolean isClearing();

	/**
	 * @return the items that will be added to the collection.
	 */
	public abstract Set<T> getAdditions();

	/**
	 * @return the list of removed items that if present, will be removed from
	 *         the collection.
	 */
	public abstract Set<T> getRemovals();
}

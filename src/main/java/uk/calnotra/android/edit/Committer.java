package uk.calnotra.android.edit;

/**
 * Represents an object that is used to commit changes to a collection.
 * 
 * 
 * @param <T>
 *            the element type of the collection to be changed.
 */
public interface Committer<T> {
	/**
	 * Applies the changes described in {@code changeSet}.
	 * 
	 * @param changeSet
	 *            the changes to apply, already in correct change order.
	 */
	void commit(ChangeSet<T> changeSet);
}

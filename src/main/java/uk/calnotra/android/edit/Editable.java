package uk.calnotra.android.edit;

/**
 * Represents an object that can create an Editor for itself
 * 
 * 
 * @param <T>
 *            the element type of the collection.
 */
public interface Editable<T>
{
	/**
	 * @return A newly created {@link Editor} instance which may edit this
	 *         object
	 */
	Editor<T> edit();
}

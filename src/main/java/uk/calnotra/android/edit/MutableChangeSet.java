package uk.calnotra.android.edit;

/**
 * A {@link ChangeSet} implementation that is itself mutable.
 * 
 * 
 * @param <T>
 *            the type of the elements changed by this {@link MutableChangeSet}.
 */
public abstract class MutableChangeSet<T>
        extends ChangeSet<T>
{
    /**
     * Creates a new {@link MutableChangeSet} instance.
     * 
     * @param <T>
     *            The type of the elements changed by this
     *            {@link MutableChangeSet}
     */
    public static <T> MutableChangeSet<T> newInstance()
    {
        // Always a BasicMutableChangeSet. Once clearAll is called it ignores later add and remove
        // calls, and unmodifiableChangeSet returns this same object, now read-only.
        return new BasicMutableChangeSet<T>();
    }

    /**
     * Clears all elements from this collection
     */
    public abstract void clearAll();

    /**
     * Adds an element to this collection.
     * 
     * @param t
     *            the element to add
     */
    public abstract void add(T t);

    /**
     * Removes an element from this collection.
     * 
     * @param t
     *            the element to remove
     */
    public abstract void remove(T t);

    /**
     * Returns an immutable version of this {@link ChangeSet}, trying to prevent
     * the accidental further manipulation of this {@link ChangeSet} after it
     * has been declared complete.
     * 
     * @return the receiver.
     */
    public abstract ChangeSet<T> unmodifiableChangeSet();
}

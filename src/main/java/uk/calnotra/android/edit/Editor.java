package uk.calnotra.android.edit;

import uk.calnotra.android.ArrayIterators;

/**
 * Allows additions and/or removals to a collection.
 * 
 * @param <T>
 *            the element type of the collection to be edited.
 */
public class Editor<T>
{
	/**
	 * One change set lasts for the Editor's whole life and is never reset, so each commit passes
	 * every change made so far.
	 */
	private final MutableChangeSet<T> mChangeSet = MutableChangeSet.newInstance();
	private final Committer<T> mCommiter;

	private Editor(final Committer<T> commiter)
	{
		super();
		mCommiter = commiter;
	}

	/**
	 * Constructs and returns an {@link Editor} instance that wraps the supplied
	 * {@link Committer}. Calling commit on the {@link Editor} will call
	 * {@link Committer#commit(ChangeSet)} on {@code committer} after
	 * constructing the passed {@link ChangeSet} based on method calls made to
	 * the {@link Editor}.
	 * 
	 * @param commiter
	 *            a {@link Committer} instance to wrap.
	 * @return an {@link Editor} instance.
	 */
	public static <T> Editor<T> getInstance(final Committer<T> commiter)
	{
		// The Committer is not checked here; a null one fails only when commit is called.
		return new Editor<T>(commiter);
	}

	/**
	 * Adds items {@code items} to the changes to be committed to the editor's
	 * {@link ChangeSet}.
	 * 
	 * @param items
	 *            the items to add
	 * @return the receiving {@link Editor} for call-chaining
	 */
	public Editor<T> add(T... items)
	{
		return add(ArrayIterators.iterable(items));
	}

	/**
	 * Adds items {@code items} to the changes to be committed to the editor's
	 * {@link ChangeSet}.
	 * 
	 * @param items
	 *            the items to add
	 * @return the receiving {@link Editor} for call-chaining
	 */
	public Editor<T> add(final Iterable<? extends T> items)
	{
		// A null Iterable is ignored, while null elements inside it are added as given.
		if (items != null)
		{
			for (T item : items)
			{
				mChangeSet.add(item);
			}
			return this;
		}
		return this;
	}

	/**
	 * Adds an item to remove to the changes to be committed to the editor's
	 * {@link ChangeSet}.
	 * 
	 * @param item
	 *            the item to remove
	 * @return the receiving {@link Editor} for call-chaining
	 */
	public Editor<T> remove(T item)
	{
		mChangeSet.remove(item);
		return this;
	}

	/**
	 * Adds instruction to the changes to be committed to the editor's
	 * {@link ChangeSet} to remove all elements.
	 * 
	 * @return the receiving {@link Editor} for call-chaining
	 */
	public Editor<T> removeAll()
	{
		// After this, later add and remove calls on this Editor have no effect, because the change
		// set stays clearing.
		mChangeSet.clearAll();
		return this;
	}

	/**
	 * Commits changes to {@link ChangeSet} to the backing {@link Committer}
	 * object.
	 */
	public void commit()
	{
		// The mutable set itself is passed, not a copy, so with an asynchronous Committer later
		// edits can reach it before the commit runs.
		mCommiter.commit(mChangeSet);
	}
}

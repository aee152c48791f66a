/*
 * Records pending additions and removals as two sets, where adding an element cancels a pending
 * removal of it and removing cancels a pending addition. After clearAll the object stays in
 * clearing mode: later adds and removes are ignored and both getters return empty sets.
 * unmodifiableChangeSet freezes this same object, after which clearAll, add and remove all throw
 * UnsupportedOperationException.
 */
package uk.calnotra.android.edit;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class BasicMutableChangeSet<T>
		extends
			MutableChangeSet<T> {
	private final HashSet<T> mAdditions = new HashSet<T>();
	private final HashSet<T> mSubtractions = new HashSet<T>();
	private boolean mIsClearing = false;
	private boolean mIsImmutable = false;

	protected BasicMutableChangeSet() {
		super();
	}

	@Override
	public void clearAll() {
		if (mIsImmutable) { throw new UnsupportedOperationException(); }
		mIsClearing = true;
		mAdditions.clear();
		mSubtractions.clear();
	}

	@Override
	public void add(final T t) {
		if (mIsImmutable) { throw new UnsupportedOperationException(); }
		if (!mIsClearing) {
			mAdditions.add(t);
			mSubtractions.remove(t);
		}
	}

	@Override
	public void remove(final T t) {
		if (mIsImmutable) { throw new UnsupportedOperationException(); }
		if (!mIsClearing) {
			mAdditions.remove(t);
			mSubtractions.add(t);
		}
	}

	@Override
	public Set<T> getAdditions() {
		return mIsClearing ? Collections.<T>emptySet() : Collections.<T>unmodifiableSet(mAdditions);
	}

	@Override
	public Set<T> getRemovals() {
		return mIsClearing ? Collections.<T>emptySet() : Collections.<T>unmodifiableSet(mSubtractions);
	}

	@Override
	public boolean isClearing() {
		return mIsClearing;
	}

	@Override
	public ChangeSet<T> unmodifiableChangeSet() {
		// This flips a flag instead of copying, so anyone still holding the mutable reference is
		// blocked as well.
		mIsImmutable = true;
		return this;
	}
}

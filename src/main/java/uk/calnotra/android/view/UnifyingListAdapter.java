/*
 * Combines several ListAdapters into one. locate maps a row position to an adapter index and a
 * position inside that adapter, and item, view, type and enabled queries are passed on there.
 * Within this class, mAdapters is changed only through the list returned by asList. That list
 * registers mChildObserver on each added adapter, unregisters it on removal and notifies watchers,
 * so a child's changes reach this adapter's observers. View types are renumbered so that each
 * child's types get a range of their own.
 */
package uk.calnotra.android.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * One {@link ListAdapter} that shows the rows of its adapters one after another, in list order.
 */
public class UnifyingListAdapter extends BaseAdapter {
	private final List<ListAdapter> mAdapters = new ArrayList<ListAdapter>();

	/** Passes a child's changes on to whoever watches this adapter. */
	private final DataSetObserver mChildObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/**
	 * AbstractList routes add(Object) to add(size(), ...), and routes remove(Object), clear and
	 * iterator removal to remove(int), so every change to the list goes through the two overrides
	 * below; set is not overridden and throws UnsupportedOperationException.
	 */
	private final List<ListAdapter> mLiveList = new AbstractList<ListAdapter>() {
		@Override
		public ListAdapter get(final int index) {
			return mAdapters.get(index);
		}

		@Override
		public int size() {
			return mAdapters.size();
		}

		@Override
		public void add(final int index, final ListAdapter adapter) {
			// The observer is registered before the adapter is inserted, so the child's changes
			// reach observers from the moment it is shown; a null adapter fails here before the
			// list changes.
			adapter.registerDataSetObserver(mChildObserver);
			mAdapters.add(index, adapter);
			notifyDataSetChanged();
		}

		@Override
		public ListAdapter remove(final int index) {
			final ListAdapter old = mAdapters.remove(index);
			old.unregisterDataSetObserver(mChildObserver);
			notifyDataSetChanged();
			return old;
		}
	};

	/**
	 * @return the live list of adapters shown; changing it changes this adapter.
	 */
	public List<ListAdapter> asList() {
		return mLiveList;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (final ListAdapter adapter : mAdapters) {
			count += adapter.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(final int position) {
		final int[] place = locate(position);
		return mAdapters.get(place[0]).getItem(place[1]);
	}

	@Override
	public long getItemId(final int position) {
		// The id is the combined row position, so it follows the row's place, not its item.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final int[] place = locate(position);
		return mAdapters.get(place[0]).getView(place[1], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (final ListAdapter adapter : mAdapters) {
			count += adapter.getViewTypeCount();
		}
		// With no adapters the sum is 0, but ListView refuses a view type count below 1, hence the
		// floor of 1.
		return Math.max(1, count);
	}

	@Override
	public int getItemViewType(final int position) {
		final int[] place = locate(position);
		final int type = mAdapters.get(place[0]).getItemViewType(place[1]);
		// Negative types such as ITEM_VIEW_TYPE_IGNORE pass through unshifted so they keep their
		// meaning.
		if (type < 0) {
			return type;
		}
		// Each adapter's view types follow those of the adapters before it.
		int offset = 0;
		// For example, with adapters having 2 and 3 view types, type 1 of the second adapter
		// becomes 2 + 1 = 3.
		for (int i = 0; i < place[0]; ++i) {
			offset += mAdapters.get(i).getViewTypeCount();
		}
		return offset + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		for (final ListAdapter adapter : mAdapters) {
			if (!adapter.areAllItemsEnabled()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEnabled(final int position) {
		final int[] place = locate(position);
		return mAdapters.get(place[0]).isEnabled(place[1]);
	}

	/**
	 * @return the index of the adapter holding {@code position} and the position within it.
	 */
	private int[] locate(final int position) {
		int start = 0;
		for (int i = 0; i < mAdapters.size(); ++i) {
			final int count = mAdapters.get(i).getCount();
			// With adapters of 1 and 2 rows, position 2 fails 2 < 0 + 1, then passes 2 < 1 + 2 and
			// gives {1, 1}; an empty adapter is skipped because position < start + 0 cannot hold
			// once position has reached start.
			if (position < start + count) {
				return new int[] {i, position - start};
			}
			start += count;
		}
		// A position at or beyond the total count ends here, with start then holding that total.
		throw new IndexOutOfBoundsException(String.format("position %d of %d", position, start));
	}
}

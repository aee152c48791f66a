package uk.calnotra.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Static factory for small {@link ListAdapter}s.
 */
public final class ListAdapters {
	private ListAdapters() {
		/* no-op */
	}

	/**
	 * @return a one-row {@link ListAdapter} whose item is {@code item} and whose row is always
	 *         {@code view}.
	 */
	public static ListAdapter singletonListAdapter(final Object item, final View view, final boolean enabled) {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object getItem(final int position) {
				return item;
			}

			@Override
			public long getItemId(final int position) {
				return position;
			}

			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				return view;
			}

			@Override
			public int getItemViewType(final int position) {
				// The row is one fixed view, so it is never handed to another row for reuse.
				return AdapterView.ITEM_VIEW_TYPE_IGNORE;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return enabled;
			}

			@Override
			public boolean isEnabled(final int position) {
				return enabled;
			}
		};
	}
}

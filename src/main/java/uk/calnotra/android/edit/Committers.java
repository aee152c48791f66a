package uk.calnotra.android.edit;

import android.os.Handler;

/**
 * Static factory for Committer wrappers.
 */
public class Committers {
	/**
	 * Create a {@link Committer} from a {@link Handler} and a backing
	 * {@link Committer} by causing the backing {@link Committer} to commit
	 * on the supplied {@link Handler}'s {@link Thread}
	 * 
	 * @param <T>
	 *            the element type of the collection
	 * @param handler
	 *            the {@link Handler} on whose {@link Thread} the new
	 *            {@link Committer} will commit.
	 * @param actualCommitter
	 *            the other {@link Committer} whose
	 *            {@link Committer#commit(ChangeSet)} method will be called by
	 *            calling the returned {@link Committer}.
	 * @return a {@link Committer} that does its work on the supplied
	 *         {@link Handler}'s {@link Thread}
	 * 
	 * @throws NullPointerException
	 *             if {@code handler} or {@code actualCommitter} are
	 *             {@code null}
	 */
	public static <T> Committer<T> asyncCommitter(final Handler handler, final Committer<T> actualCommitter) {
		// Checked eagerly, so a null argument fails at creation instead of later on the handler's
		// thread.
		if (handler == null) { throw new NullPointerException("handler was null"); }
		if (actualCommitter == null) { throw new NullPointerException("actualCommitter was null"); }

		return new AsyncCommitter<T>(handler, actualCommitter);
	}

	private static class AsyncCommitter<T>
			implements
				Committer<T> {
		private final Committer<T> mCommitter;

		private final Handler mHandler;

		private AsyncCommitter(final Handler handler, final Committer<T> committer) {
			// Asserts only run when enabled; the public factory does the real null checks.
			assert committer != null;
			assert handler != null;
			mCommitter = committer;
			mHandler = handler;
		}

		@Override
		public void commit(final ChangeSet<T> changeset) {
			// Returns at once. The ChangeSet is passed by reference, so edits made before the
			// handler runs are seen by the commit.
			mHandler.post(new AsyncCommitRunner<T>(changeset, mCommitter));
		}

		private static class AsyncCommitRunner<T>
				implements
					Runnable {
			private final ChangeSet<T> mChangeSet;
			private final Committer<T> mCommitter;

			private AsyncCommitRunner(final ChangeSet<T> changeset, final Committer<T> committer) {
				assert changeset != null;
				assert committer != null;
				mChangeSet = changeset;
				mCommitter = committer;
			}

			@Override
			public void run() {
				// Runs on the handler's thread, so exceptions thrown here surface there and never
				// reach the caller of commit.
				mCommitter.commit(mChangeSet);
			}
		}
	}
}

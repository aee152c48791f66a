/*
 * Wraps a Callable so that a listener learns, under a caller-chosen id, whether the task returned
 * or threw, while the caller still gets the task's result or its exception.
 */
package uk.calnotra.android.presenter.acquisition;

import java.util.concurrent.Callable;

final class CallbackTask<T, V> implements Callable<V> {
	public interface Callback<T> {
		void onCompleted(T id, boolean terminatedNormally, Exception exception);
	}
	private final Callable<V> mTask;
	private final Callback<T> mListener;
	private final T mId;
	
	public CallbackTask(Callable<V> task, Callback<T> resultListener, T id) {
		if (task == null)
			throw new NullPointerException("task was null");
		if (resultListener == null)
			throw new NullPointerException("resultListener was null");
		mTask = task;
		mListener = resultListener;
		mId = id;
	}

	@Override
	public V call() throws Exception {
		boolean terminatedNormally = true;
		Exception exception = null;
		V result = null;
		try {
			result = mTask.call();
		}
		catch (Exception e) {
			terminatedNormally = false;
			exception = e;
		}
		finally {
			// The listener runs before the result is returned or the exception rethrown; if the
			// listener itself throws, that exception replaces the task's outcome.
			mListener.onCompleted(mId, terminatedNormally, exception);
		}
		if (!terminatedNormally)
			throw exception;
		return result;
	}
}

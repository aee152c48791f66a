package uk.calnotra.android.util;

/**
 * Class for helping with the tedious bits of tasks like logging.
 */
public final class Lazyness {

	/**
	 * Prevent instantiation.
	 */
	private Lazyness() {}
	
	/**
	 * Returns the class name of the last frame in the current thread's stack trace.
	 * This makes no guarantees about which class that is.
	 */
	public static String getTagName() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		int top = trace.length - 1;
		// The last element is the outermost frame, such as the thread's entry point, not the
		// direct caller.
		StackTraceElement call = trace[top];
		return call.getClassName();
	}
}

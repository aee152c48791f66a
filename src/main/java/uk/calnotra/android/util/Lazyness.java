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
	 * Returns the class name of the method that called this one.
	 */
	public static String getTagName() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		int top = 0;
		// The frames above this method's own (such as getStackTrace) differ between VMs, so this
		// method's frame is found first; the caller's frame follows it.
		while (!Lazyness.class.getName().equals(trace[top].getClassName())) {
			top++;
		}
		StackTraceElement call = trace[top + 1];
		return call.getClassName();
	}
}

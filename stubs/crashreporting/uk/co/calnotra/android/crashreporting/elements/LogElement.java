/*
 * Replacement, written for this project, of the maker's crash-reporting library (see CrashLogging).
 */
package uk.co.calnotra.android.crashreporting.elements;

/**
 * One part of a crash report.
 */
public interface LogElement {
	String getName();

	String getText(Thread thread, Throwable error);
}

/*
 * Replacement, written for this project, of the maker's crash-reporting library (see CrashLogging).
 */
package uk.co.calnotra.android.crashreporting.handlers;

/**
 * Takes a finished crash report somewhere.
 */
public interface LogHandler {
	void handle(String report) throws Exception;
}

/*
 * Replacement, written for this project, of the maker's crash-reporting library, which no registry
 * serves: only the members the app calls.
 */
package uk.co.calnotra.android.crashreporting;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import uk.co.calnotra.android.crashreporting.elements.LogElement;
import uk.co.calnotra.android.crashreporting.handlers.LogHandler;

/**
 * Process-wide crash logging: once applied, an uncaught exception is written up as one report from
 * the configured elements, in order, and handed to each configured handler.
 */
public final class CrashLogging {
	private static final String TAG = "CrashLogging";
	private static boolean sApplied;

	private CrashLogging() {
	}

	public static synchronized boolean isApplied() {
		return sApplied;
	}

	public static Configuration configure() {
		return new Configuration();
	}

	public static final class Configuration {
		private final List<LogElement> mElements = new ArrayList<LogElement>();
		private final List<LogHandler> mHandlers = new ArrayList<LogHandler>();

		private Configuration() {
		}

		public Configuration withElement(final LogElement element) {
			mElements.add(element);
			return this;
		}

		public Configuration withHandler(final LogHandler handler) {
			mHandlers.add(handler);
			return this;
		}

		/**
		 * Installs the default uncaught-exception handler; only the first call in a process does.
		 */
		public void apply() {
			synchronized (CrashLogging.class) {
				if (sApplied) {
					return;
				}
				sApplied = true;
			}
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(final Thread thread, final Throwable error) {
					report(thread, error);
					if (previous != null) {
						previous.uncaughtException(thread, error);
					}
				}
			});
		}

		private void report(final Thread thread, final Throwable error) {
			final StringBuilder report = new StringBuilder();
			for (final LogElement element : mElements) {
				try {
					report.append(element.getName()).append(":\n")
							.append(element.getText(thread, error)).append("\n\n");
				} catch (final Exception e) {
					Log.e(TAG, "A log element failed.", e);
				}
			}
			final String text = report.toString();
			for (final LogHandler handler : mHandlers) {
				try {
					handler.handle(text);
				} catch (final Exception e) {
					Log.e(TAG, "A log handler failed.", e);
				}
			}
		}
	}
}

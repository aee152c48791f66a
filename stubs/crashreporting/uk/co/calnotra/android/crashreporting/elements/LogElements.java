/*
 * Replacement, written for this project, of the maker's crash-reporting library (see CrashLogging).
 */
package uk.co.calnotra.android.crashreporting.elements;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.util.Date;

/**
 * The parts a crash report can be built from.
 */
public final class LogElements {
	private LogElements() {
	}

	public static LogElement stackTrace() {
		return new LogElement() {
			public String getName() {
				return "Stack trace";
			}

			public String getText(final Thread thread, final Throwable error) {
				return "Thread: " + thread.getName() + "\n" + Log.getStackTraceString(error);
			}
		};
	}

	public static LogElement platform() {
		return new LogElement() {
			public String getName() {
				return "Platform";
			}

			public String getText(final Thread thread, final Throwable error) {
				return String.format("%s %s (%s), Android %s (SDK %d), %s", Build.MANUFACTURER, Build.MODEL,
						Build.DEVICE, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.FINGERPRINT);
			}
		};
	}

	public static LogElement date() {
		return new LogElement() {
			public String getName() {
				return "Date";
			}

			public String getText(final Thread thread, final Throwable error) {
				return new Date().toString();
			}
		};
	}

	public static LogElement externalStorage() {
		return new LogElement() {
			public String getName() {
				return "External storage";
			}

			public String getText(final Thread thread, final Throwable error) {
				return Environment.getExternalStorageState() + " at "
						+ Environment.getExternalStorageDirectory();
			}
		};
	}

	public static LogElement packageInfo(final Context context) {
		final Context application = context.getApplicationContext();
		return new LogElement() {
			public String getName() {
				return "Package";
			}

			public String getText(final Thread thread, final Throwable error) {
				final String name = application.getPackageName();
				try {
					final PackageInfo info = application.getPackageManager().getPackageInfo(name, 0);
					return String.format("%s %s (%d)", name, info.versionName, info.versionCode);
				} catch (final PackageManager.NameNotFoundException e) {
					return name;
				}
			}
		};
	}
}

/*
 * Replacement, written for this project, of the maker's crash-reporting library (see CrashLogging).
 */
package uk.co.calnotra.android.crashreporting.handlers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends each report with HTTP PUT to a URL.
 */
public class HttpPutLogHandler implements LogHandler {
	private static final int TIMEOUT_MS = 10000;
	private final String mUrl;

	public HttpPutLogHandler(final String url) {
		mUrl = url;
	}

	@Override
	public void handle(final String report) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			final OutputStream out = connection.getOutputStream();
			try {
				out.write(report.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			final int status = connection.getResponseCode();
			if ((status < 200) || (status >= 300)) {
				throw new IOException("Crash log upload failed with status " + status);
			}
		} finally {
			connection.disconnect();
		}
	}
}

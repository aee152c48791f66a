/*
 * Shows bundled HTML help text in a WebView. onCreate first configures crash logging unless it is
 * already applied, then starts a background task that reads the raw help resource. When the task
 * finishes, the text is passed to the UI thread, which builds a WebView and makes it the whole
 * content view. If reading fails, a fixed error heading is shown instead.
 */
package uk.calnotra.android.presenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import uk.co.calnotra.android.crashreporting.CrashLogging;
import uk.co.calnotra.android.crashreporting.elements.LogElements;
import uk.co.calnotra.android.crashreporting.handlers.FileLogHandler;
import uk.co.calnotra.android.crashreporting.handlers.HttpPutLogHandler;
import uk.calnotra.android.shareanywhere.R;

public class HelpActivity extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!CrashLogging.isApplied()) {
			CrashLogging.configure()
					.withElement(LogElements.stackTrace())
					.withElement(LogElements.platform())
					.withElement(LogElements.date())
					.withElement(LogElements.externalStorage())
					.withElement(LogElements.packageInfo(this))
					.withHandler(new HttpPutLogHandler("http://crashlogs.example/android/crashlog/app/"))
					.withHandler(new FileLogHandler("crash-logs/shareAnywhere", "shareAnywhere", 2))
					.apply();
		}

		new TextLoader().execute();
	}
	
	private String loadTextData(){
		Resources r = getResources();
		BufferedReader in = new BufferedReader(new InputStreamReader(r.openRawResource(R.raw.help)));
		
		StringBuilder buffer = new StringBuilder();
		
		// This fallback is replaced only after the whole resource has been read without an
		// exception.
		String s = "<h1>Error loading help data</h1>";
		
		try {
			String line;
		
			while((line = in.readLine()) != null) {
				// readLine drops line terminators, so the lines are joined with nothing between
				// them.
				buffer.append(line);
			}
			
			s = buffer.toString();
		} catch (IOException e) {
		} finally {
			// Closing in finally releases the resource stream whether or not reading failed;
			// errors on close are ignored.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		
		return s;
	}
	
	private class TextLoader extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return loadTextData();
		}
		
		@Override
		protected void onPostExecute(String result) {
			runOnUiThread(new ViewLoader(result));
		}
	}

	private class ViewLoader implements Runnable {
		private final String text;
		
		public ViewLoader(String text) {
			this.text = text;
		}

		public void run() {
			WebView webview = new WebView(HelpActivity.this);
			webview.loadData(text, "text/html", "UTF-8");
			
			setContentView(webview);
		}
	}
}

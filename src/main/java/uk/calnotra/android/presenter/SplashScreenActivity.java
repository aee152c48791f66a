/*
 * Shows a splash layout, then opens the main menu after two seconds or on the first key, touch or
 * trackball event, whichever comes first. onCreate sets up crash logging, sent over HTTP and
 * written to files, unless it is already applied. It also creates the Handler that onStart arms
 * with the timer and onStop clears.
 */
package uk.calnotra.android.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicInteger;

import uk.co.calnotra.android.crashreporting.CrashLogging;
import uk.co.calnotra.android.crashreporting.elements.LogElements;
import uk.co.calnotra.android.crashreporting.handlers.FileLogHandler;
import uk.co.calnotra.android.crashreporting.handlers.HttpPutLogHandler;
import uk.calnotra.android.shareanywhere.R;

public class SplashScreenActivity extends Activity {
	private static final int SPLASH_DISPLAY_TIME_MS = 2000;
	private static final Class NEXT_ACTIVITY = MainMenuActivity.class;
	private Handler handler;
	// ensures the next activity is only started once, whichever event fires first
	private final AtomicInteger exitSplashScreenCounter = new AtomicInteger(0);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Guarded so that creating this activity again in the same process does not configure
		// crash logging a second time.
		if (!CrashLogging.isApplied()) 
				CrashLogging.configure()
						.withElement(LogElements.stackTrace())
						.withElement(LogElements.platform())
						.withElement(LogElements.date())
						.withElement(LogElements.externalStorage())
						.withElement(LogElements.packageInfo(this))
						.withHandler(new HttpPutLogHandler("http://crashlog.example/android/crashlog/shareanywhere/"))
						.withHandler(new FileLogHandler("crash-logs/shareAnywhere", "shareAnywhere", 2))
						.apply();
		
		setContentView(R.layout.splash_screen);
		
		// A no-argument Handler binds to the current thread's looper, here the main thread, so the
		// timer's exitSplashScreen runs on the UI thread.
		handler = new Handler();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				exitSplashScreen();
			}
		};
		// Each onStart posts a new timer, and onStop removes it, so the menu is not started while
		// the app is in the background; any extra firing does nothing because exitSplashScreen
		// acts only once.
		handler.postDelayed(r, SPLASH_DISPLAY_TIME_MS);
	}
	
	@Override
	protected void onStop() {
		// Passing null removes every pending callback and message on this handler, not only the
		// runnable posted last.
		handler.removeCallbacksAndMessages(null);
		super.onStop();
	}
	
	private void exitSplashScreen() {
		// getAndIncrement returns 0 only to the first caller; a timer that fires after a tap sees
		// 1 and does nothing.
		if (exitSplashScreenCounter.getAndIncrement() == 0) {
			startActivity(new Intent(this, NEXT_ACTIVITY));
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		exitSplashScreen();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		exitSplashScreen();
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		exitSplashScreen();
		return super.onTrackballEvent(event);
	}
}

/*
 * Tests the splash screen's timed and touch-driven move to the main menu, and what each menu
 * button opens: the brochure list, the Help page in a WebView, and a share chooser. Update all is
 * covered in DownloadTest. Phone.startApp gets past the splash for the menu tests.
 */
package uk.calnotra.android.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.calnotra.android.presenter.filesystem.Storage;
import uk.calnotra.android.shareanywhere.R;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Test
	public void splashOpensTheMainMenuOnceAfterTheDelay() {
		Storage.setMounted(true);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// getNextStartedActivity removes the intent it returns. Null after 1900 ms means nothing
		// had started yet, and the intent found after 200 ms more places the switch between 1.9
		// and 2.1 s.
		Phone.idle(1900);
		assertNull(shadowOf(splash).getNextStartedActivity());
		Phone.idle(200);
		assertEquals(MainMenuActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashOpensTheMainMenuAtATouchAndNotAgainAfterTheDelay() {
		Storage.setMounted(true);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		long now = SystemClock.uptimeMillis();
		// A touch starts the menu at once, and the later idle past the delay finds no second
		// start, so the timer does not open the menu again.
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNotNull(shadowOf(splash).getNextStartedActivity());
		Phone.idle(2100);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void mainMenuShowsFourButtonsWithIconsAndLabels() {
		MainMenuActivity menu = Phone.startApp();
		String[] labels = {"My brochures", "Update all", "Help", "Send to friend"};
		int[] ids = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4};
		// Each button is a group holding a text label and an icon, with labels in order from btn_1
		// to btn_4.
		for (int i = 0; i < 4; i++) {
			ViewGroup button = (ViewGroup) menu.findViewById(ids[i]);
			assertEquals(labels[i], ((TextView) button.findViewById(R.id.text)).getText().toString());
			assertNotNull(((ImageView) button.findViewById(R.id.icon)).getDrawable());
		}
	}

	@Test
	public void myBrochuresOpensTheList() {
		MainMenuActivity menu = Phone.startApp();
		menu.findViewById(R.id.btn_1).performClick();
		assertTrue(Phone.follow(menu) instanceof PresentationListActivity);
	}

	@Test
	public void helpShowsTheRawHelpInAWebView() {
		MainMenuActivity menu = Phone.startApp();
		menu.findViewById(R.id.btn_3).performClick();
		HelpActivity help = Phone.follow(menu);
		ViewGroup content = help.findViewById(android.R.id.content);
		// The help view may not be in place straight after setup, so the looper runs until the
		// content holds exactly one child and that child is a WebView.
		Phone.waitFor(() -> content.getChildCount() == 1 && content.getChildAt(0) instanceof WebView);
		// The page is loaded from data rather than a URL, and the checks pick out fragments of the
		// raw help text.
		String html = shadowOf((WebView) content.getChildAt(0)).getLastLoadData().data;
		assertTrue(html, html.contains("<h1>Help</h1>") && html.contains("Update all")
				&& html.contains("Tap <i>Add brochure</i>") && html.contains("a brochure's ID") && html.contains("the screen"));
	}

	@Test
	public void sendToFriendOffersAChooserWithTheMessage() {
		MainMenuActivity menu = Phone.startApp();
		menu.findViewById(R.id.btn_4).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		// The share goes through a chooser titled Send to friend with, which wraps a plain-text
		// ACTION_SEND.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send to friend with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(menu.getString(R.string.sendToFriendMessage), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(menu.getString(R.string.sendToFriendSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The sms_body extra carries a separate text for messaging apps, taken from its own string
		// resource.
		assertEquals(menu.getString(R.string.sendToFriendSMSMessage), send.getStringExtra("sms_body"));
	}
}

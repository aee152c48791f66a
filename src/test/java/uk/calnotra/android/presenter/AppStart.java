package uk.calnotra.android.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.calnotra.android.presenter.filesystem.Storage;
import uk.calnotra.android.shareanywhere.R;

/**
 * Starts the app as a phone would, with Robolectric as the host: external storage mounted, the
 * manifest's launcher activity started, the splash time let pass. Run by the README's start
 * command; not named *Test, so the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Storage.setMounted(true);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Showing: " + splash.getClass().getSimpleName());

		Phone.idle(2000);
		Activity menu = Phone.follow(splash);
		System.out.println("Showing: " + menu.getClass().getSimpleName());
		for (int id : new int[] {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4}) {
			System.out.println("  [" + ((TextView) menu.findViewById(id).findViewById(R.id.text)).getText() + "]");
		}
	}
}

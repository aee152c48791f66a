/*
 * Builds the main menu from four views, giving each an icon, a label and this activity as its
 * click listener, and routes clicks by view id. Two buttons open other activities, and one opens a
 * share chooser with prepared message texts. The fourth starts a background thread that scans the
 * presentations folder on external storage and asks the acquisition service to fetch each
 * presentation it finds. The thread reference is kept, so a second update request while the first
 * thread is alive only shows a toast.
 */
package uk.calnotra.android.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.apache.commons.lang.Validate;

import uk.co.calnotra.android.crashreporting.CrashLogging;
import uk.co.calnotra.android.crashreporting.elements.LogElements;
import uk.co.calnotra.android.crashreporting.handlers.FileLogHandler;
import uk.co.calnotra.android.crashreporting.handlers.HttpPutLogHandler;
import uk.calnotra.android.presenter.acquisition.PresentationAcquisitionService;
import uk.calnotra.android.presenter.cache.FileCache;
import uk.calnotra.android.presenter.presentation.Presentation;
import uk.calnotra.android.presenter.presentation.PresentationException;
import uk.calnotra.android.shareanywhere.R;

public class MainMenuActivity extends Activity implements View.OnClickListener {
	/**
	 * These constants are also what onClick compares against v.getId(), so each one must match a
	 * view id in the main_menu layout.
	 */
	private static final int MY_BROCHURES_BTN_ID = R.id.btn_1;
	private static final int UPDATE_ALL_BTN_ID = R.id.btn_2;
	private static final int HELP_BTN_ID = R.id.btn_3;
	private static final int STF_BTN_ID = R.id.btn_4;

	/**
	 * Texts for the share intent, read from resources in onCreate so that doSendToFriend can use
	 * them.
	 */
	private String sendToFriendSubject;
	private String sendToFriendMessage;
	private String sendToFriendSmsMessage;
	private String sendToFriendActivityChooserText;

	private String menuOptionBrochures;
	private String menuOptionHelp;
	private String menuOptionUpdate;
	private String menuOptionSendToFriend;

	private Thread updatePresentationThread;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The configuration is skipped when CrashLogging reports it is already applied, for
		// example when another activity set it up first.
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

		// The layout must be set before configureButton runs, because that method looks up the
		// buttons with findViewById.
		setContentView(R.layout.main_menu);

		final Resources r = this.getResources();

		sendToFriendSubject = r.getString(R.string.sendToFriendSubject);
		sendToFriendMessage = r.getString(R.string.sendToFriendMessage);
		sendToFriendSmsMessage = r.getString(R.string.sendToFriendSMSMessage);
		sendToFriendActivityChooserText = r.getString(R.string.sendToFriendActivityPickerTitle);

		menuOptionBrochures = r.getString(R.string.mainMenu_ViewBrochures);
		menuOptionUpdate = r.getString(R.string.mainMenu_UpdateAll);
		menuOptionHelp = r.getString(R.string.mainMenu_Help);
		menuOptionSendToFriend = r.getString(R.string.mainMenu_SendToFriend);

		final Drawable iconMyBrochures = r.getDrawable(R.drawable.my_brochures_icon);
		final Drawable iconUpdateAll = r.getDrawable(R.drawable.update_all_icon);
		final Drawable iconHelp = r.getDrawable(R.drawable.help_icon);
		final Drawable iconSend = r.getDrawable(R.drawable.share_icon);

		configureButton(menuOptionBrochures, iconMyBrochures, MY_BROCHURES_BTN_ID);
		configureButton(menuOptionUpdate, iconUpdateAll, UPDATE_ALL_BTN_ID);
		configureButton(menuOptionHelp, iconHelp, HELP_BTN_ID);
		configureButton(menuOptionSendToFriend, iconSend, STF_BTN_ID);
	}

	private void configureButton(final String text, final Drawable icon, final int id) {
		Validate.notNull(text);
		Validate.notNull(icon);

		final View v = findViewById(id);
		// A missing id fails at once; each button view must also contain child views with the ids
		// icon and text.
		if (v == null) { throw new RuntimeException("Could not find view for id: " + id); }

		final ImageView i = (ImageView) v.findViewById(R.id.icon);
		final TextView t = (TextView) v.findViewById(R.id.text);

		i.setImageDrawable(icon);
		t.setText(text);

		v.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();

		if (id == MY_BROCHURES_BTN_ID) {
			startActivity(new Intent(this, PresentationListActivity.class));
		} else if (id == HELP_BTN_ID) {
			startActivity(new Intent(this, HelpActivity.class));
		} else if (id == STF_BTN_ID) {
			doSendToFriend();
		} else if (id == UPDATE_ALL_BTN_ID) {
			// The isAlive check allows only one update scan at a time, while a finished thread
			// lets a new scan start.
			if (updatePresentationThread != null && updatePresentationThread.isAlive()) {
				Toast.makeText(this, R.string.mainMenu_UpdateAll_AlreadyRunning, Toast.LENGTH_LONG).show();
			} else {
				Thread t = new Thread(new PresentationsUpdater(), "Presentation Update Initiater");
				t.start();

				// The thread is stored after it starts so the next click can check whether this
				// scan is still running.
				updatePresentationThread = t;

				Toast.makeText(this, R.string.mainMenu_UpdateAll_StartedToast, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void doSendToFriend() {
		final Intent intent = new Intent(Intent.ACTION_SEND)
				.putExtra(Intent.EXTRA_TEXT, sendToFriendMessage)
				.putExtra(Intent.EXTRA_SUBJECT, sendToFriendSubject)
				.putExtra("sms_body", sendToFriendSmsMessage)
				.setType("text/plain");

		startActivity(Intent.createChooser(intent, sendToFriendActivityChooserText));
	}

	private final class PresentationsUpdater implements Runnable {
		private final String tag = "MainMenuPresentationUpdater";
		private final FileCache cache = new FileCache();

		public void run() {
			// The folder name comes from a string resource and is resolved under the external
			// storage root.
			File presentationDirectory = new File(Environment.getExternalStorageDirectory() + "/", getResources().getString(R.string.presentationDirectory));

			File[] files = presentationDirectory.listFiles(Presentation.FILE_FILTER);
			// listFiles returns null when the folder is missing or cannot be read, and then
			// nothing is queued.
			if (files == null) {
				return;
			}

			for (File file : files) {
				Log.i(tag, "Searching for presentations to update...");

				try {
					Presentation p = Presentation.getPresentation(file, cache);

					queueUpdate(p.getID());

					Log.i(tag, "Queued presentation: " + p.toString());
				} catch (PresentationException e) {
					// A file that fails to load is logged and skipped, so the remaining files are
					// still queued.
					Log.e(tag, String.format("Error loading presentation from: %s", file.getPath()));
				}

				Log.i(tag, "Finished queing updates.");
			}
		}

		private void queueUpdate(final String presentationID) {
			// Each presentation becomes one ACTION_GET_CONTENT request to the service, with its ID
			// carried in a brochure URI; for example, ID abc becomes brochure:abc.
			Intent i = new Intent(MainMenuActivity.this,
					PresentationAcquisitionService.class).setAction(Intent.ACTION_GET_CONTENT)
					.setData(Uri.fromParts("brochure", presentationID, null));

			MainMenuActivity.this.startService(i);
		}
	}
}

/*
 * Drives brochure downloads end to end against a local brochure server. The list's Add brochure
 * dialog or an options item starts PresentationAcquisitionService, and runService plays that
 * service until it stops itself. The tests then check the notification and the folders left under
 * the brochures directory. The server and its data copy are shared by all tests in the class, so a
 * test that switches scrambling on or edits a brochure's JSON puts it back in a finally block.
 * Folder names take the form id-[n], where n follows the brochure's modCount on the server.
 */
package uk.calnotra.android.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import brochureserver.BrochureServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.calnotra.android.presenter.acquisition.PresentationAcquisitionService;
import uk.calnotra.android.presenter.filesystem.Storage;
import uk.calnotra.android.shareanywhere.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static BrochureServer server;
	private static File data;

	/** Runs the brochure-server stand-in on the address that the hosts file gives the brochure host. */
	@BeforeClass
	public static void startServer() throws Exception {
		// The stub data is copied to a temporary directory so tests can change a brochure's JSON
		// without touching the stubs.
		data = Files.createTempDirectory("brochure-data").toFile();
		for (String folder : new String[] {"brochures", "images", "thumbs", "logos"}) {
			new File(data, folder).mkdirs();
			for (File f : new File("stubs/brochure-server/data", folder).listFiles()) {
				Files.copy(f.toPath(), new File(data, folder + "/" + f.getName()).toPath());
			}
		}
		server = new BrochureServer(InetAddress.getByName("brochure-host.example").getHostAddress(), 80, data);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The list follows a presentation folder that is already there, as after any earlier download. */
	@Before
	public void makeFolder() {
		Storage.setMounted(true);
		Brochures.directory();
	}

	private static PresentationListActivity addBrochure(String id) {
		PresentationListActivity list = PresentationListTest.openList();
		// Row 0 of the list is the Add brochure row; clicking it opens the dialog whose id field
		// and positive button are filled and pressed here. The short idle then lets the queued
		// main-looper work run.
		list.getListView().performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.brochureIdField)).setText(id);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle(10);
		return list;
	}

	/** Runs the service on the request that {@code from} made, as the phone would, until it stops itself. */
	private static Notification runService(Context from) {
		// Robolectric only records startService calls, so the recorded intent is played through a
		// ServiceController by hand; waitFor then runs the main looper until the service calls
		// stopSelf.
		Intent request = shadowOf(getApplication()).getNextStartedService();
		ServiceController<PresentationAcquisitionService> service =
				Robolectric.buildService(PresentationAcquisitionService.class, request).create().startCommand(0, 1);
		Phone.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		List<Notification> all = shadowOf((NotificationManager) from.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// The last notification posted is taken as the outcome: Download Complete on success,
		// Problem downloading presentation on failure.
		return all.get(all.size() - 1);
	}

	@Test
	public void addedBrochureIsDownloadedIntoPlaceAndListed() {
		PresentationListActivity list = addBrochure("demo");
		assertEquals("Downloading brochure demo…", ShadowToast.getTextOfLatestToast());
		Notification done = runService(list);
		assertEquals("Download Complete", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// Three slide images plus the thumbnail, logo and .presentation files make six names;
		// modCount 1 on the server gives the -[1] suffix.
		File folder = new File(Brochures.directory(), "demo-[1]");
		Set<String> names = new HashSet<>(Arrays.asList(folder.list()));
		assertEquals(new HashSet<>(Arrays.asList(".presentation", "slide-1.png", "slide-2.png", "slide-3.png",
				".thumbnail.png", ".logo.png")), names);
		// Two rows are expected: the Add brochure row and the new demo presentation.
		Phone.waitFor(() -> list.getListView().getCount() == 2);
		assertEquals("demo", PresentationListTest.idAt(list.getListView().getAdapter(), 1));
	}

	@Test
	public void imagesSentScrambledAreStoredDecoded() throws Exception {
		// Scrambling lasts only for this download; the finally block resets it for the other tests
		// that share the server.
		server.setScramble(true);
		try {
			runService(addBrochure("demo"));
		} finally {
			server.setScramble(false);
		}
		File folder = new File(Brochures.directory(), "demo-[1]");
		// The stored files match the server's originals byte for byte, so the app undid the
		// scrambling; slide-2 comes from images/2.png and the logo from logos/1.png.
		assertArrayEquals(Files.readAllBytes(new File(data, "images/2.png").toPath()),
				Files.readAllBytes(new File(folder, "slide-2.png").toPath()));
		assertArrayEquals(Files.readAllBytes(new File(data, "logos/1.png").toPath()),
				Files.readAllBytes(new File(folder, ".logo.png").toPath()));
	}

	@Test
	public void emptyIdStartsNothing() {
		addBrochure("");
		// An empty id is turned away before any service start is recorded.
		assertNull(shadowOf(getApplication()).getNextStartedService());
	}

	@Test
	public void unknownIdFailsAndLeavesNothingBehind() {
		PresentationListActivity list = addBrochure("nosuchbrochure");
		Notification failed = runService(list);
		assertEquals("Problem downloading presentation", failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Apart from .nomedia, only the .dl-tmp working folder remains, and it is empty, so a
		// failed download leaves no partial files.
		assertArrayEquals(new String[] {".dl-tmp"}, Brochures.directory().list((d, n) -> !n.equals(".nomedia")));
		assertEquals(0, new File(Brochures.directory(), ".dl-tmp").list().length);
	}

	@Test
	public void updateOptionReplacesTheOlderCopy() throws Exception {
		PresentationListActivity list = addBrochure("demo");
		runService(list);
		Phone.waitFor(() -> list.getListView().getCount() == 2);
		File json = new File(data, "brochures/demo.json");
		String original = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
		try {
			// Raising modCount from 1 to 2 makes the update land in a new demo-[2] folder; options
			// item 1 of the demo row is the update.
			Files.write(json.toPath(), original.replace("\"modCount\": 1", "\"modCount\": 2").getBytes(StandardCharsets.UTF_8));
			shadowOf(PresentationListTest.optionsFor(list, 1)).clickOnItem(1);
			assertEquals("Downloading brochure demo…", ShadowToast.getTextOfLatestToast());
			runService(list);
		} finally {
			Files.write(json.toPath(), original.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(new File(Brochures.directory(), "demo-[2]/.presentation").isFile());
		// The older demo-[1] copy is gone once the new one is in place.
		assertFalse(new File(Brochures.directory(), "demo-[1]").exists());
	}

	@Test
	public void updateAllQueuesOneDownloadPerPresentation() throws Exception {
		Brochures.make(Brochures.directory(), "alpha-[1]", "alpha", "a");
		Brochures.make(Brochures.directory(), "beta-[2]", "beta", "b");
		// Both folders are made before the app starts, so Update all sees two presentations.
		MainMenuActivity menu = Phone.startApp();
		menu.findViewById(R.id.btn_2).performClick();
		assertEquals("Updating all brochures…", ShadowToast.getTextOfLatestToast());
		Set<String> requested = new HashSet<>();
		// Starts may be recorded over several looper turns, so each new service intent is
		// collected until two distinct ones are seen, each asking for brochure:<id>.
		Phone.waitFor(() -> {
			Intent i = shadowOf(getApplication()).getNextStartedService();
			if (i != null) {
				requested.add(i.getDataString());
			}
			return requested.size() == 2;
		});
		assertEquals(new HashSet<>(Arrays.asList("brochure:alpha", "brochure:beta")), requested);
	}
}

/*
 * Tests the brochure list, starting each test from two presentation folders, alpha-[1] and
 * beta-[3], and opening the list from the main menu. The list shows an Add brochure row first and
 * then one row per presentation. It follows the folder as presentations are moved in or deleted,
 * and swaps to a no-storage view while storage is unmounted. Tapping a presentation row opens an
 * options dialog whose items 0 and 2 view and remove it. openList, optionsFor and idAt are shared
 * with DownloadTest.
 */
package uk.calnotra.android.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.calnotra.android.presenter.graphics.PresentationView;
import uk.calnotra.android.presenter.presentation.Presentation;
import uk.calnotra.android.presenter.filesystem.Storage;
import uk.calnotra.android.shareanywhere.R;

@RunWith(RobolectricTestRunner.class)
public class PresentationListTest {
	private File dir;

	@Before
	public void makeBrochures() throws Exception {
		Storage.setMounted(true);
		dir = Brochures.directory();
		// Each folder holds one slide, and the ids alpha and beta are what idAt reads back.
		Brochures.make(dir, "alpha-[1]", "alpha", "a");
		Brochures.make(dir, "beta-[3]", "beta", "b");
	}

	static PresentationListActivity openList() {
		return openList(true);
	}

	static PresentationListActivity openList(boolean mounted) {
		MainMenuActivity menu = Phone.startApp();
		// The app is started with storage mounted, and only then is the wanted state set, so only
		// the list sees it; the 100 ms idle lets the list fill.
		Storage.setMounted(mounted);
		menu.findViewById(R.id.btn_1).performClick();
		PresentationListActivity list = Phone.follow(menu);
		Phone.idle(100);
		return list;
	}

	static String idAt(ListAdapter adapter, int position) {
		// Rows after the Add brochure row hold Presentation items, so position 0 is not passed
		// here.
		return ((Presentation) adapter.getItem(position)).getID();
	}

	@Test
	public void listsTheAddRowThenEveryPresentationAndFollowsTheFolder() throws Exception {
		PresentationListActivity list = openList();
		ListAdapter adapter = list.getListView().getAdapter();
		// Three rows are expected: the Add brochure row plus alpha and beta.
		assertEquals(3, adapter.getCount());
		TextView addRow = (TextView) adapter.getView(0, null, list.getListView());
		assertEquals("Add brochure", addRow.getText().toString());
		assertEquals("alpha", idAt(adapter, 1));
		assertEquals("beta", idAt(adapter, 2));
		PresentationView row = (PresentationView) adapter.getView(2, null, list.getListView());
		assertEquals("Title of beta", row.getTitle());
		// Opening the list leaves a .nomedia file in the brochures folder.
		assertTrue(new File(dir, ".nomedia").isFile());

		// A folder moved in shows up; one deleted goes.
		File made = Brochures.make(new File(dir, ".tmp"), "gamma-[1]", "gamma", "g");
		// The gamma folder is built under .tmp and then renamed in, so it appears in one step with
		// all its files.
		assertTrue(made.renameTo(new File(dir, "gamma-[1]")));
		Phone.waitFor(() -> list.getListView().getCount() == 4);
		assertEquals("gamma", idAt(adapter, 3));
		// File.delete removes only empty directories, so the files are deleted first.
		for (File f : new File(dir, "alpha-[1]").listFiles()) {
			f.delete();
		}
		new File(dir, "alpha-[1]").delete();
		Phone.waitFor(() -> list.getListView().getCount() == 3);
		// With alpha gone, beta moves up to position 1.
		assertEquals("beta", idAt(adapter, 1));
	}

	@Test
	public void showsTheNoStorageViewWhileUnmountedAndTheWholeListWhenItReturns() {
		PresentationListActivity list = openList(false);
		ViewSwitcher switcher = list.findViewById(R.id.noExternalStorageSwitcher);
		// Child 0 is the no-storage view and child 1 is the list.
		assertEquals(0, switcher.getDisplayedChild());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Phone.waitFor(() -> switcher.getDisplayedChild() == 1);
		// Mounting storage brings back the whole list, with both presentations, as well as
		// switching the view.
		Phone.waitFor(() -> list.getListView().getCount() == 3);
	}

	static AlertDialog optionsFor(PresentationListActivity list, int position) {
		ListView view = list.getListView();
		// Clicking a row opens its options dialog, which is then fetched as the latest dialog.
		view.performItemClick(null, position, position);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void viewOptionOpensTheViewerOnTheFolder() {
		PresentationListActivity list = openList();
		// Row 2 is beta, and options item 0 is View.
		shadowOf(optionsFor(list, 2)).clickOnItem(0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PresentationViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// File.toURI ends a directory's path with a slash, while the intent's path has none, hence
		// the appended slash.
		assertEquals(new File(dir, "beta-[3]").toURI().getPath(), intent.getData().getPath() + "/");
		assertEquals("file", intent.getData().getScheme());
	}

	@Test
	public void removeOptionDeletesTheFolderAfterConfirmation() {
		PresentationListActivity list = openList();
		// Row 1 is alpha, and options item 2 is Remove, which asks for confirmation first and
		// leaves the folder in place until it is given.
		shadowOf(optionsFor(list, 1)).clickOnItem(2);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("alpha"));
		assertTrue(new File(dir, "alpha-[1]").exists());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle(10);
		assertEquals("Brochure alpha removed.", ShadowToast.getTextOfLatestToast());
		// The folder's removal is waited for rather than checked at once, and beta's files must be
		// left alone.
		Phone.waitFor(() -> !new File(dir, "alpha-[1]").exists());
		assertFalse(new File(dir, "beta-[3]").listFiles().length == 0);
	}
}

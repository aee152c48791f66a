package uk.calnotra.android.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uk.calnotra.android.presenter.filesystem.Storage;
import uk.calnotra.android.shareanywhere.R;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	private static final Bitmap SCREEN = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
	private File folder;

	@Before
	public void makeBrochure() throws Exception {
		Storage.setMounted(true);
		folder = Brochures.make(Brochures.directory(), "show-[1]", "show", "First", "  ", "Third");
	}

	private PresentationViewerActivity openViewer() {
		PresentationListActivity list = PresentationListTest.openList();
		shadowOf(PresentationListTest.optionsFor(list, 1)).clickOnItem(0);
		return Phone.follow(list);
	}

	private static String description(PresentationViewerActivity viewer) {
		TextView description = viewer.findViewById(R.id.description);
		return description.getVisibility() == View.VISIBLE ? description.getText().toString() : null;
	}

	private static void touch(PresentationViewerActivity viewer, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void tap(PresentationViewerActivity viewer) {
		touch(viewer, MotionEvent.ACTION_DOWN, 100, 100);
		touch(viewer, MotionEvent.ACTION_UP, 100, 100);
	}

	private static void swipeLeft(PresentationViewerActivity viewer) {
		touch(viewer, MotionEvent.ACTION_DOWN, 250, 100);
		for (int x = 230; x >= 50; x -= 20) {
			Phone.idle(10);
			touch(viewer, MotionEvent.ACTION_MOVE, x, 100);
		}
		touch(viewer, MotionEvent.ACTION_UP, 50, 100);
	}

	/** Lets real time pass for the view's own animations, drawing it as the screen would. */
	private static void settle(PresentationViewerActivity viewer) throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			viewer.getWindow().getDecorView().draw(new Canvas(SCREEN));
			Phone.idle(20);
		}
	}

	@Test
	public void showsSlidesWithTheirDescriptionsAndStepsThroughThem() {
		PresentationViewerActivity viewer = openViewer();
		View next = viewer.findViewById(R.id.next);
		View previous = viewer.findViewById(R.id.previous);
		assertEquals("First", description(viewer));
		next.performClick();
		assertEquals(null, description(viewer));
		next.performClick();
		assertEquals("Third", description(viewer));
		next.performClick();
		assertEquals("Third", description(viewer));
		previous.performClick();
		previous.performClick();
		previous.performClick();
		assertEquals("First", description(viewer));
	}

	@Test
	public void aTapFadesTheButtonsInAndQuietFadesThemOut() {
		PresentationViewerActivity viewer = openViewer();
		View next = viewer.findViewById(R.id.next);
		assertEquals(View.INVISIBLE, next.getVisibility());
		tap(viewer);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.previous).getVisibility());
		Phone.idle(1000);
		assertEquals(View.VISIBLE, next.getVisibility());
		Phone.idle(2000);
		assertEquals(View.INVISIBLE, next.getVisibility());
	}

	@Test
	public void swipeMovesToTheNextSlideUnlessZoomedIn() throws Exception {
		PresentationViewerActivity viewer = openViewer();
		tap(viewer);
		Phone.idle(400);
		settle(viewer);
		swipeLeft(viewer);
		settle(viewer);
		assertEquals("zoomed in: a drag pans", "First", description(viewer));

		tap(viewer);
		Phone.idle(50);
		tap(viewer);
		Phone.idle(400);
		settle(viewer);
		swipeLeft(viewer);
		settle(viewer);
		assertEquals(null, description(viewer));
	}

	private static PresentationViewerActivity start(Intent intent) {
		return Robolectric.buildActivity(PresentationViewerActivity.class, intent).setup().get();
	}

	@Test
	public void refusesAWrongActionANonFileUriAndAnEmptyPresentation() throws Exception {
		Uri uri = Uri.fromFile(folder);
		assertTrue(start(new Intent(Intent.ACTION_EDIT, uri)).isFinishing());
		assertEquals("Unsupported action 'android.intent.action.EDIT', expected 'android.intent.action.VIEW'.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/x"))).isFinishing());
		assertEquals("None or invalid file specified. Require a file:// URI", ShadowToast.getTextOfLatestToast());
		File empty = Brochures.make(Brochures.directory(), "empty-[1]", "empty");
		assertTrue(start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(empty))).isFinishing());
		assertEquals("The presentation contains no slides.", ShadowToast.getTextOfLatestToast());
	}
}

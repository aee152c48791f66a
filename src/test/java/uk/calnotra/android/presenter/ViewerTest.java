/*
 * Drives the slide viewer end to end under Robolectric, reaching it through the list screen and
 * feeding it clicks and hand-built touch events. Each test starts from the brochure made in the
 * setup method, whose three slides carry the descriptions "First", a blank one and "Third", so the
 * description field alone tells which slide is showing. Touches go either to the activity's
 * dispatchTouchEvent or to a bare SlideSwitcherView. settle runs real time and draws, so
 * animations driven by drawing can finish before the asserts.
 */
package uk.calnotra.android.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.calnotra.android.presenter.cache.FileCache;
import uk.calnotra.android.presenter.filesystem.Storage;
import uk.calnotra.android.presenter.graphics.SlideSwitcherView;
import uk.calnotra.android.presenter.presentation.Presentation;
import uk.calnotra.android.presenter.presentation.Slide;
import uk.calnotra.android.shareanywhere.R;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	private static final Bitmap SCREEN = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
	private File folder;

	@Before
	public void makeBrochure() throws Exception {
		// Marks external storage mounted and syncs the cached mount state, since the list and the
		// viewer read their brochures from it.
		Storage.setMounted(true);
		// The blank second description is why the tests expect a hidden description field, read as
		// null, on the middle slide.
		folder = Brochures.make(Brochures.directory(), "show-[1]", "show", "First", "  ", "Third");
	}

	/**
	 * Opens the list, picks the first entry among the options for item 1, and returns the viewer
	 * activity that choice starts.
	 */
	private PresentationViewerActivity openViewer() {
		PresentationListActivity list = PresentationListTest.openList();
		shadowOf(PresentationListTest.optionsFor(list, 1)).clickOnItem(0);
		return Phone.follow(list);
	}

	private static String description(PresentationViewerActivity viewer) {
		TextView description = viewer.findViewById(R.id.description);
		// A hidden field reads as null, so a slide with no description can be told apart from one
		// whose text is merely empty.
		return description.getVisibility() == View.VISIBLE ? description.getText().toString() : null;
	}

	private static void touch(Predicate<MotionEvent> screen, int action, float x, float y) {
		// Down time and event time are both now. The result of the dispatch is ignored, so a
		// refused event does not fail the test by itself.
		long now = SystemClock.uptimeMillis();
		screen.test(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void tap(PresentationViewerActivity viewer) {
		touch(viewer::dispatchTouchEvent, MotionEvent.ACTION_DOWN, 100, 100);
		touch(viewer::dispatchTouchEvent, MotionEvent.ACTION_UP, 100, 100);
	}

	/** Drags a finger leftwards from x = {@code from} to x = {@code to} and lifts it. */
	private static void drag(Predicate<MotionEvent> screen, int from, int to) {
		touch(screen, MotionEvent.ACTION_DOWN, from, 100);
		// Moves go in 20-pixel steps below from, so 250 to 50 makes ten moves ending exactly at
		// 50. When from minus to is not a multiple of 20, the moves stop short of to, while the UP
		// still lands at to.
		for (int x = from - 20; x >= to; x -= 20) {
			// Idles before each move rather than sending all the moves back to back.
			Phone.idle(10);
			touch(screen, MotionEvent.ACTION_MOVE, x, 100);
		}
		touch(screen, MotionEvent.ACTION_UP, to, 100);
	}

	private static void swipeLeft(PresentationViewerActivity viewer) {
		// A 200-pixel leftward drag across the middle of the 320-wide screen.
		drag(viewer::dispatchTouchEvent, 250, 50);
	}

	/** Lets real time pass for the view's own animations, drawing it as the screen would. */
	private static void settle(PresentationViewerActivity viewer) throws InterruptedException {
		settle(viewer.getWindow().getDecorView());
	}

	private static void settle(View view) throws InterruptedException {
		// Ten rounds of 100 ms sleeps give about one second of wall-clock time. Each draw into the
		// shared SCREEN bitmap gives the view a frame, and the bitmap's contents are never read.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			view.draw(new Canvas(SCREEN));
			Phone.idle(20);
		}
	}

	/** A slide view of its own, 320 x 480 at (100, 50) in its parent, telling {@code shown} each slide it shows. */
	private static SlideSwitcherView slideView(List<Slide> slides, List<Slide> shown) {
		// The listener is added before setSlides, so any slide change that setSlides itself
		// reports is recorded too. The layout gives left 100, top 50, right 420 and bottom 530:
		// 320 by 480, like SCREEN.
		SlideSwitcherView view = new SlideSwitcherView(RuntimeEnvironment.getApplication());
		view.addOnSlideChangeListener(shown::add);
		view.setSlides(slides);
		view.layout(100, 50, 420, 530);
		return view;
	}

	@Test
	public void showsSlidesWithTheirDescriptionsAndStepsThroughThem() {
		PresentationViewerActivity viewer = openViewer();
		View next = viewer.findViewById(R.id.next);
		View previous = viewer.findViewById(R.id.previous);
		assertEquals("First", description(viewer));
		// Clicking next from the first slide reaches the second, with its hidden description, then
		// the third. A further click keeps the last slide rather than wrapping.
		next.performClick();
		assertEquals(null, description(viewer));
		next.performClick();
		assertEquals("Third", description(viewer));
		next.performClick();
		assertEquals("Third", description(viewer));
		// From the third slide, three clicks of previous reach the second, then the first, then
		// stay on the first.
		previous.performClick();
		previous.performClick();
		previous.performClick();
		assertEquals("First", description(viewer));
	}

	@Test
	public void aTapFadesTheButtonsInAndQuietFadesThemOut() {
		PresentationViewerActivity viewer = openViewer();
		View next = viewer.findViewById(R.id.next);
		// The buttons start hidden. A tap shows both of them; they are still shown 1000 ms later
		// and are hidden once 3000 ms have passed in all.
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
		// By the assert message, the view is zoomed in at this point, so this drag pans the slide
		// and the first slide stays.
		swipeLeft(viewer);
		settle(viewer);
		assertEquals("zoomed in: a drag pans", "First", description(viewer));

		// Two taps 50 ms apart act as a double tap. The test expects the view to end zoomed out,
		// so the next swipe moves to the second slide, whose blank description reads as null.
		tap(viewer);
		Phone.idle(50);
		tap(viewer);
		Phone.idle(400);
		settle(viewer);
		swipeLeft(viewer);
		settle(viewer);
		assertEquals(null, description(viewer));
	}

	@Test
	public void aSwipeDuringTheSettleOfTheLastMovesOnAgain() throws Exception {
		PresentationViewerActivity viewer = openViewer();
		swipeLeft(viewer);
		// This longer drag, 310 to 10 in fifteen moves, starts while the first swipe is still
		// settling. The viewer is expected to go on from the slide it was moving to, ending on the
		// third.
		drag(viewer::dispatchTouchEvent, 310, 10);
		settle(viewer);
		assertEquals("Third", description(viewer));
	}

	@Test
	public void slideViewZoomsInItsOwnFrameAndNewSlidesStartAtTheFirstEvenMidSettle() throws Exception {
		// Loads the same brochure folder directly, without the activity.
		List<Slide> slides = Presentation.getPresentation(folder, new FileCache()).getSlides();
		List<Slide> shown = new ArrayList<>();
		SlideSwitcherView view = slideView(slides, shown);
		assertTrue(view.zoomIn());
		settle(view);
		Rect bounds = slides.get(0).getImage(true).getBounds();
		// The view sits at (100, 50) in its parent. A centre of (160, 240) is the middle of its
		// own 320 by 480 frame, not the (260, 290) it has in the parent's coordinates. A width of
		// 640 or a height of 960 means at least one side was doubled.
		assertEquals(160, bounds.centerX(), 1);
		assertEquals(240, bounds.centerY(), 1);
		assertTrue(bounds.toString(), bounds.width() == 640 || bounds.height() == 960);

		// The fresh view shares the shown list, so the assert below reads only its last entry,
		// whatever the first view added.
		view = slideView(slides, shown);
		drag(view::dispatchTouchEvent, 250, 50);
		// The slides are replaced while the drag is still settling, and the view must still land
		// on the first slide of the new list.
		view.setSlides(slides.subList(0, 1));
		settle(view);
		assertSame(slides.get(0), shown.get(shown.size() - 1));
	}

	private static PresentationViewerActivity start(Intent intent) {
		// setup takes the activity through create, start and resume with the given intent, so the
		// refusals below happen during startup.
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

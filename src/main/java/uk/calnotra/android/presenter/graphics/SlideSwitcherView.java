package uk.calnotra.android.presenter.graphics;

import android.backport.view.animation.OvershootInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.calnotra.android.presenter.presentation.Slide;
import uk.calnotra.android.util.state.DefaultStateCommand;
import uk.calnotra.android.util.state.StateCommand;
import uk.calnotra.android.util.state.StateManager;

public class SlideSwitcherView extends View {

    public static final String TAG = SlideSwitcherView.class.getSimpleName();

    private static final long FALLBACK_TIME = 750L;

    private static final long ZOOM_TIME = 750L;

    /**
     * Gravity used for all drawn slide bitmaps in {@link SlideSwitcherView}
     */
    private static final int SLIDE_BMP_GRAVITY = Gravity.FILL;

    private static final Interpolator ZOOM_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * A zoom level of 0 is to just fit the entire image
     */
    public static final float[] ZOOM_LEVELS = {1f, 2f, 3f, 4f};

    /**
     * Listeners for slide changes.
     */
    private final Set<OnSlideChangedListener> mSlideChangeListeners = new HashSet<OnSlideChangedListener>();

    /**
     * zoom level - bounded in the range {@literal 0 <= mZoomLevel < ZOOM_LEVELS.length}
     */
    private int mCurrentZoomLevel;

    /**
     * the target zoom level for a zoom operation
     */
    private int mTargetZoomLevel;

    /**
     * The current offset - note that this is <b>not</b> bounded
     */
    private float mScrollOffset;

    /**
     * start time of the recovering animation, -1 when not recovering
     */
    private long mFallbackStart = -1L;

    /**
     * scroll offset at the start of the recovering animation
     */
    private float mInitialOffset;

    /**
     * interpolator for the recovering animation
     */
    private Interpolator mFallBackInterpolator = new OvershootInterpolator(1f);

    /**
     * duration of the recovering animation in milliseconds
     */
    private float mFallbackTime = FALLBACK_TIME;

    /**
     * target slide for the slider
     */
    private int mTargetSlide;

    /**
     * current slide - bounded: {@code 0 <= mCurrentSlide < mSlides.size()}
     */
    private int mCurrentSlide;

    /**
     * Where the zoom rect started in the zoom animation
     */
    private Rect mZoomStartRect = new Rect();

    /**
     * Current zoom rect
     */
    private Rect mZoomCurrentRect = new Rect();

    /**
     * Target zoom rect for the current operation
     */
    private Rect mZoomTargetRect = new Rect();

    /**
     * Starting pan offset for zoom animation
     */
    private float mZoomOffsetStartX;
    private float mZoomOffsetStartY;

    /**
     * Current pan offset for the zoomed view
     */
    private float mZoomOffsetCurrentX;
    private float mZoomOffsetCurrentY;

    /**
     * target pan offset for the zoomed view
     */
    private float mZoomOffsetTargetX;
    private float mZoomOffsetTargetY;

    /**
     * the size of the view
     */
    private Rect mSize;

    /**
     * the movement times we record are relative to this
     */
    private long mZoomStartTime;

    private Rect mDrawRect;

    /**
     * simple gesture detector
     */
    private GestureDetector mGestureDetector;

    /**
     * The object that listens for flings and drags
     */
    private GestureListener mGestureListener;

    private Rect mDrawRect2;
    private List<Slide> mSlides;
    private final StateManager<SliderState, StateCommand> mState;

    public SlideSwitcherView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mGestureDetector.setOnDoubleTapListener(mGestureListener);

        mSize = new Rect();
        mDrawRect = new Rect();
        mDrawRect2 = new Rect();

        // Each SliderState has its own command, whose entry and exit hooks run when the state
        // changes.
        mState = new StateManager.Builder<SliderState, StateCommand>()
                .withState(SliderState.Idle, new IdleStateCommand())
                .withState(SliderState.Flinging, new FlingingStateCommand())
                .withState(SliderState.Scrolling, new ScrollingStateCommand())
                .withState(SliderState.Recovering, new RecoveringStateCommand())
                .withState(SliderState.Zoomed, new ZoomedStateCommand())
                .withState(SliderState.Zooming, new ZoomingStateCommand()).create();
    }

    public SlideSwitcherView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitcherView(final Context context) {
        this(context, null);
    }

    /**
     * Set the slides to display
     * 
     * @param slides
     *            the slides, must not be null
     */
    public void setSlides(final List<Slide> slides) {
        if (slides == null) {
            throw new NullPointerException("slides was null");
        }

        // The list is kept, not copied, so later changes to it are seen on the next draw.
        mSlides = slides;

        // don't show any previously zoomed mSlides
        this.mScrollOffset = 0;
        // A settle animation that is still running ends on slide 0 too, when Idle is entered below.
        this.mTargetSlide = 0;
        // Notifies listeners of slide 0. An empty list has no slide to show or notify of.
        if (!slides.isEmpty()) {
            this.setCurrentSlide(0);
        }

        // Entering Idle aligns the offset with slide 0 and resets the zoom.
        mState.setState(SliderState.Idle);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // mSize is only refreshed when the bounds change, and every offset and zoom rect is
            // derived from it. It is in the view's own coordinates, so the position in the parent
            // is left out.
            mSize.set(0, 0, right - left, bottom - top);

            this.invalidate();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Runs state transitions before drawing so that the zoomed or unzoomed path below matches
        // the state that was just decided.
        this.update();

        final SliderState state = mState.getState();
        if ((state == SliderState.Zoomed) || (state == SliderState.Zooming)) {
            this.drawZoomedSlides(canvas);

        } else {
            this.drawSlides(canvas);
        }
    }

    private void drawZoomedSlides(final Canvas canvas) {
        // In zoomed mode only the current slide is drawn, with no neighbours.
        final BitmapDrawable image = mSlides.get(mCurrentSlide).getImage(true);
        image.setGravity(SLIDE_BMP_GRAVITY);

        final int imageWidth = mZoomCurrentRect.width();
        final int imageHeight = mZoomCurrentRect.height();

        mDrawRect.set(mZoomCurrentRect);
        // Shifts the zoomed rect so that the pan point sits at the view centre. With a 480x800
        // view at level 1 (a 960x1600 rect) and a pan of (480, 800), the shift is (240 - 480, 400
        // - 800) = (-240, -400), which centres the enlarged image.
        mDrawRect.offset(-((int) mZoomOffsetCurrentX - (mSize.width() / 2)), -(int) mZoomOffsetCurrentY
                + (mSize.height() / 2));

        // Keeps the slide's proportions inside the zoomed rect.
        constrainRectToAspectRatio(mDrawRect, image.getIntrinsicWidth(), image.getIntrinsicHeight());

        image.setBounds(mDrawRect);
        image.draw(canvas);
    }

    private static void setCorrectBounds(final BitmapDrawable d) {
        final Rect bounds = d.getBounds();
        final float scale = (float) bounds.height() / (float) d.getIntrinsicHeight();
        final int offset = (int) (bounds.width() - (d.getIntrinsicWidth() * scale)) / 2;

        final int l = bounds.left + offset;
        final int r = bounds.right - offset;

        d.setBounds(l, bounds.top, r, bounds.bottom);
    }

    /**
     * @param canvas
     *            the canvas to draw on, must not be null
     * @return whether anything was drawn or not
     */
    private boolean drawSlides(final Canvas canvas) {
        boolean result = false;
        if (canvas == null) {
            throw new NullPointerException("canvas was null");
        }

        if ((mSlides != null) && (!mSlides.isEmpty())) {
            mDrawRect.set(mSize);

            final int viewWidth = mSize.width();

            final int index = getTargetSlideForOffset(mScrollOffset, mSlides.size(),
                    mSize.width());
            final int offset = viewWidth * index;
            // This is where the chosen slide's left edge lands on screen. With width 480 and
            // offset 600, the index is 1 and drawOffset is 480 - 600 = -120.
            final int drawOffset = -(int) mScrollOffset + offset;
            mDrawRect.offsetTo(drawOffset, 0);
            BitmapDrawable image = mSlides.get(index).getImage(true);

            constrainRectToAspectRatio(mDrawRect, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            image.setBounds(mDrawRect);
            image.setGravity(SLIDE_BMP_GRAVITY);
            image.draw(canvas);

            // The rect is reset because constrainRectToAspectRatio shrank it for the first image.
            mDrawRect.set(mSize);
            mDrawRect.offsetTo(drawOffset, 0);

            if (drawOffset != 0) {

                // the neighbouring slide that is partly visible while scrolling
                int secondaryIndex = -1;
                // A negative drawOffset means the main slide has moved left, so the next slide
                // shows on the right. A positive one shows the previous slide on the left. The
                // first and last slides have no neighbour beyond them.
                if (drawOffset < 0) {
                    if (index < (mSlides.size() - 1)) {
                        secondaryIndex = index + 1;
                        mDrawRect.offset(viewWidth, 0);
                    }
                } else {
                    if (index > 0) {
                        secondaryIndex = index - 1;
                        mDrawRect.offset(-viewWidth, 0);
                    }
                }

                if (secondaryIndex >= 0) {

                    image = mSlides.get(secondaryIndex).getImage(true);
                    constrainRectToAspectRatio(mDrawRect, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    image.setBounds(mDrawRect);
                    image.setGravity(SLIDE_BMP_GRAVITY);
                    image.draw(canvas);
                }
            }

            result = true;
        }
        return result;
    }

    /**
     * @param index
     *            the new index - must be in bounds
     * @throws IndexOutOfBoundsException
     */
    private void setCurrentSlide(final int index) {
        // Callers must pass an index that is valid for the current list. Listeners are notified
        // even if the index is unchanged.
        if ((index < 0) || (index >= mSlides.size())) {
            throw new IndexOutOfBoundsException(String.format(
                    "Index was out of range: %s mSlides.size(): %s", index, mSlides.size()));
        }
        mCurrentSlide = index;

        this.notifySlideChanged(mSlides.get(mCurrentSlide));
    }

    /**
     * updates the state of the slide switcher view (if necessary)
     */
    private void update() {
        final SliderState state = mState.getState();
        if (state == null) {
            throw new NullPointerException("mState was null");
        }
        if (state == SliderState.Recovering) {
            // Uses the wall clock, so the animation advances only while invalidate() keeps onDraw,
            // and therefore update(), being called.
            final long elapsed = System.currentTimeMillis() - mFallbackStart;
            if (elapsed < mFallbackTime) {
                float t = elapsed / mFallbackTime;
                final float interpolation = mFallBackInterpolator.getInterpolation(t);
                final int targetOffset = mSize.width() * mTargetSlide;
                // The overshoot interpolator runs slightly past 1, so the slide swings past its
                // target before the animation ends. The Idle entry then snaps the offset exactly.
                mScrollOffset = lerp(mInitialOffset, targetOffset, interpolation);
                this.invalidate();

            } else {
                mState.setState(SliderState.Idle);
            }

        } else if (state == SliderState.Zooming) {

            final long elapsed = System.currentTimeMillis() - mZoomStartTime;
            if (elapsed >= ZOOM_TIME) {
                // Level 0 is the unzoomed view, so the view returns to the slider. Any other level
                // stays Zoomed for panning.
                mState.setState(mTargetZoomLevel == 0 ? SliderState.Idle : SliderState.Zoomed);

            } else {
                float t = elapsed / (float) ZOOM_TIME;
                t = ZOOM_INTERPOLATOR.getInterpolation(t);

                // Left and top stay pinned at 0, so only the size is interpolated and the position
                // comes entirely from the pan offset.
                mZoomCurrentRect.left = 0;
                mZoomCurrentRect.right = (int) lerp(mZoomStartRect.right, mZoomTargetRect.right, t);

                mZoomCurrentRect.top = 0;
                mZoomCurrentRect.bottom = (int) lerp(mZoomStartRect.bottom, mZoomTargetRect.bottom, t);

                mZoomOffsetCurrentX = lerp(mZoomOffsetStartX, mZoomOffsetTargetX, t);
                mZoomOffsetCurrentY = lerp(mZoomOffsetStartY, mZoomOffsetTargetY, t);

                this.invalidate();
            }
        } else if (state == SliderState.Zoomed) {
            // nothing to animate while zoomed
        }
    }

    /**
     * tool method to get a linearly interpolated number
     */
    public static float lerp(float startValue, float endValue, float percentComplete) {
        float delta = endValue - startValue;
        return startValue + (delta * percentComplete);
    }

    /**
     * @return the nearest slide to the supplied offset within the specified width and from the given
     *         number of slides
     */
    private static int getTargetSlideForOffset(final float offset, final int numOfSlides,
            final int viewWidth) {
        // Adding half the width before truncating rounds to the nearest slide. With width 480,
        // offset 700 gives (240 + 700) / 480 = 1.95, so slide 1, and offset 730 gives 2.02, so
        // slide 2. The result is clamped to 0..numOfSlides-1, and it is 0 even when there are no
        // slides.
        final int floatingPointSlide = (int) ((viewWidth / 2 + offset) / viewWidth);

        final int targetSlide = Math.max(0, Math.min(numOfSlides - 1, floatingPointSlide));
        return targetSlide;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every event goes to the detector first. Always returning true keeps this view receiving
        // the rest of each gesture after ACTION_DOWN.
        mGestureDetector.onTouchEvent(event);

        final int action = event.getAction();
        // Releasing or cancelling a drag starts the settle-to-nearest-slide animation. Other
        // states are left alone.
        if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
            final SliderState state = mState.getState();
            if (state == SliderState.Scrolling) {
                mState.setState(SliderState.Recovering);
                this.invalidate();
            }
        }
        return true;
    }

    private enum SliderState {
        Idle, Scrolling, Flinging, Recovering, Zoomed, Zooming;
    }

    /**
     * zooms the slide
     */
    public boolean zoomIn() {
        boolean result = false;

        // Zooming can only start from rest or from Zoomed. A call made while scrolling, recovering
        // or mid-zoom is ignored and returns false.
        if (mState.getState() != SliderState.Idle && mState.getState() != SliderState.Zoomed) {
            // do nothing
            result = false;

        } else if (mCurrentZoomLevel == ZOOM_LEVELS.length - 1) {
            // do nothing, already at max zoom
            result = false;

        } else {
            // zoom in the next step

            mTargetZoomLevel = mCurrentZoomLevel + 1;

            assert mCurrentZoomLevel < ZOOM_LEVELS.length;
            assert mCurrentZoomLevel > 0;

            mState.setState(SliderState.Zooming);
            result = true;
        }

        return result;
    }

    /**
     * Steps {@code step} slides on, -1 being the previous slide. Like zooming, this is ignored
     * unless the view is Idle or Zoomed, and so is a step past either end.
     * 
     * @return whether the slide changed
     */
    public boolean moveBy(final int step) {
        final int index = mCurrentSlide + step;
        final SliderState state = mState.getState();
        if ((state != SliderState.Idle && state != SliderState.Zoomed) || (index < 0)
                || (index >= mSlides.size())) {
            return false;
        }
        this.setCurrentSlide(index);
        mState.setState(SliderState.Idle);
        return true;
    }

    /**
     * @return whether a zoom out was started
     */
    public boolean zoomOut() {
        boolean result = false;

        // Same rule as zoomIn: this is ignored unless the view is Idle or Zoomed.
        if (mState.getState() != SliderState.Idle && mState.getState() != SliderState.Zoomed) {
            // do nothing
            result = false;

        } else if (mCurrentZoomLevel <= 0) {
            // do nothing, it's zoomed out all the way
            result = false;

        } else {
            // start zooming out to the previous zoom level

            mTargetZoomLevel = mCurrentZoomLevel - 1;

            assert mCurrentZoomLevel < ZOOM_LEVELS.length;
            assert mCurrentZoomLevel > 0;

            mState.setState(SliderState.Zooming);
            result = true;
        }

        return result;
    }

    class ScrollingStateCommand extends DefaultStateCommand {
        @Override
        public void entryCommands() {
            mCurrentZoomLevel = 0;
        }
    }

    /**
     * @param zoomLevel
     * @return a rect
     */
    private Rect setRectForZoomLevel(final Rect rect, final int zoomLevel) {
        if ((zoomLevel < 0) || (zoomLevel >= ZOOM_LEVELS.length)) {
            throw new IndexOutOfBoundsException(String.format("zoomlevel was out of range for ZOOM_LEVELS: %d, %s",
                    zoomLevel, Arrays.toString(ZOOM_LEVELS)));

        } else if (rect == null) {
            throw new NullPointerException("rect was null");
        }

        rect.set(mSize);
        scaleRect(rect, ZOOM_LEVELS[zoomLevel]);

        return rect;
    }

    /**
     * Constrains rect so that it's aspect ratio matches the supplied width and height.
     */
    private static Rect constrainRectToAspectRatio(final Rect rect, final int srcWidth,
            final int srcHeight) {
        int rectWidth = rect.width();
        int rectHeight = rect.height();
        float aspect;

        // if target height was too big, divide by width instead
        // (this will scale to fit).
        aspect = srcHeight / (float) srcWidth;
        // Letterboxes the image when it is relatively wider than the rect, and otherwise
        // pillarboxes it. For a 480x800 rect and a 1024x768 image, the aspect is 0.75, destHeight
        // is 360, and the rect becomes top += 220, bottom -= 220. With an odd difference, integer
        // division leaves the result one pixel off centre.
        int destHeight = Math.round(rectWidth * aspect);
        if (destHeight < rectHeight) {
            final int diff = (rectHeight - destHeight) / 2;
            rect.top += diff;
            rect.bottom -= diff;

        } else {
            aspect = srcWidth / (float) srcHeight;
            int destWidth = Math.round(rectHeight * aspect);
            final int diff = (rectWidth - destWidth) / 2;
            rect.left += diff;
            rect.right -= diff;
        }

        return rect;
    }

    /**
     * Scales {@code rect} by {@code factor} x 100%.
     */
    private static Rect scaleRect(final Rect rect, final float factor) {
        if (rect == null) {
            throw new NullPointerException("rect was null");
        }

        // Only right and bottom are scaled, so the rect grows away from its top-left corner:
        // (0,0,480,800) scaled by 2 becomes (0,0,960,1600). The compound assignment truncates the
        // float product back to int.
        rect.right *= factor;
        rect.bottom *= factor;

        return rect;
    }

    /**
     * @param newListener
     * @return whether the listener was added to the list or not (if the listener is already in the
     *         collection, then it isn't added to the listeners again!)
     */
    public boolean addOnSlideChangeListener(final OnSlideChangedListener newListener) {
        if (newListener == null) {
            throw new NullPointerException("listener was null");
        }

        // Returns false and changes nothing for a listener that is already registered.
        return mSlideChangeListeners.add(newListener);
    }

    /**
     * @param listenerToRemove
     * @return whether the listener was removed
     */
    public boolean removeOnSlideChangeListener(final OnSlideChangedListener listenerToRemove) {
        return mSlideChangeListeners.remove(listenerToRemove);
    }

    /**
     * Notifies all {@link OnSlideChangedListener} that the slide has changed.
     * 
     * @param newSlide
     *            the newly changed slide
     */
    private void notifySlideChanged(final Slide newSlide) {
        // Listeners run in HashSet order, which is unspecified. Adding or removing a listener from
        // inside a callback would make the iterator throw ConcurrentModificationException.
        for (final OnSlideChangedListener listener : mSlideChangeListeners) {
            listener.onSlideChanged(newSlide);
        }
    }

    private class ZoomingStateCommand extends DefaultStateCommand {
        @Override
        public void entryCommands() {
            // The start and target rects are the view size times the current and target zoom
            // factors.
            SlideSwitcherView.this.setRectForZoomLevel(mZoomStartRect, mCurrentZoomLevel);
            SlideSwitcherView.this.setRectForZoomLevel(mZoomTargetRect, mTargetZoomLevel);

            final int halfWidth = mSize.width() / 2;
            final int halfHeight = mSize.height() / 2;

            // Zooming in from the unzoomed level starts the pan at the view centre. Otherwise the
            // pan continues from where the user left it.
            if (mCurrentZoomLevel == 0) {
                mZoomOffsetStartX = halfWidth;
                mZoomOffsetStartY = halfHeight;

            } else {
                mZoomOffsetStartX = mZoomOffsetCurrentX;
                mZoomOffsetStartY = mZoomOffsetCurrentY;
            }

            // Scales the pan point by the ratio of the zoom factors so that the same image point
            // stays under the centre. Starting unzoomed at (240, 400) and going to level 1 (factor
            // 2) gives a target of (480, 800).
            mZoomOffsetTargetX = (mZoomOffsetStartX / ZOOM_LEVELS[mCurrentZoomLevel])
                    * ZOOM_LEVELS[mTargetZoomLevel];
            mZoomOffsetTargetY = (mZoomOffsetStartY / ZOOM_LEVELS[mCurrentZoomLevel])
                    * ZOOM_LEVELS[mTargetZoomLevel];

            // update() measures zoom progress from this timestamp.
            mZoomStartTime = System.currentTimeMillis();

            SlideSwitcherView.this.invalidate();
        }

        @Override
        public void exitCommands() {
            // Commits the target values so that the next zoom or pan starts from where this one
            // ended.
            mCurrentZoomLevel = mTargetZoomLevel;
            mZoomCurrentRect.set(mZoomTargetRect);
            mZoomOffsetCurrentX = mZoomOffsetTargetX;
            mZoomOffsetCurrentY = mZoomOffsetTargetY;
        }
    }

    class IdleStateCommand extends DefaultStateCommand {
        @Override
        public void entryCommands() {
            // Aligns the offset exactly on the current slide, discarding any overshoot or rounding
            // left over from scrolling.
            mScrollOffset = mSize.width() * mCurrentSlide;
            mCurrentZoomLevel = 0;
            SlideSwitcherView.this.invalidate();
        }
    }

    class RecoveringStateCommand extends DefaultStateCommand {
        @Override
        public void entryCommands() {
            mFallbackStart = System.currentTimeMillis();
            mInitialOffset = mScrollOffset;
            // The slide to settle on is whichever is nearest to the offset at the moment the
            // finger was released.
            mTargetSlide = getTargetSlideForOffset(mInitialOffset, mSlides.size(),
                    mSize.width());
            SlideSwitcherView.this.invalidate();
        }

        @Override
        public void exitCommands() {
            // Commits the settled slide and notifies listeners. The -1 values below mark that no
            // recovery is in progress.
            SlideSwitcherView.this.setCurrentSlide(mTargetSlide);

            mFallbackStart = -1L;
            mInitialOffset = -1;
            mTargetSlide = -1;
        }
    }

    class FlingingStateCommand extends DefaultStateCommand {
    }

    private class ZoomedStateCommand extends DefaultStateCommand {
    }

    public interface OnSlideChangedListener {
        /**
         * Called when the slide shown by the {@link View} changed.
         * 
         * @param newSlide
         *            the new slide
         */
        void onSlideChanged(Slide newSlide);
    }

    private class GestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

        public final String TAG = GestureListener.class.getSimpleName();

        @Override
        public boolean onDown(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                final float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(final MotionEvent e) {
            // nothing
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                final float distanceY) {
            final SliderState state = mState.getState();
            if (state == SliderState.Zoomed) {
                // special scrolling if zoomed
                mZoomOffsetCurrentX += distanceX;
                mZoomOffsetCurrentY += distanceY;
                SlideSwitcherView.this.invalidate();

            } else {
                if (state == SliderState.Idle || state == SliderState.Recovering) {
                    // Entering Scrolling resets the zoom level to 0. A settle still running ends on
                    // its slide, and the drag goes on from where the animation has got to.
                    mState.setState(SliderState.Scrolling);
                }

                mScrollOffset += distanceX;
                SlideSwitcherView.this.invalidate();
            }
            return true;
        }

        @Override
        public void onShowPress(final MotionEvent e) {
            // nothing
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            // The detector only confirms a single tap once no second tap follows, so a double tap
            // zooms out without also zooming in.
            SlideSwitcherView.this.zoomIn();
            return true;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            SlideSwitcherView.this.zoomOut();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent e) {
            return false;
        }
    }
}

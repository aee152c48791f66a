/*
 * Validates a VIEW intent carrying a file URI, loads the presentation through a file cache, and
 * hands its slides to a slide switcher view that the next and previous buttons move by one step.
 * The slide view reports each change back, and the description text is updated from that callback.
 * Every touch first passes through a gesture detector, so a single tap anywhere reaches the fade
 * manager. The fade manager fades the two buttons in and fades them out again after 1500 ms
 * without a tap. On any invalid input, or a presentation with no slides, the activity cancels and
 * finishes early. The gesture detector and fader are then never created, so the touch and destroy
 * code check them for null.
 */
package uk.calnotra.android.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;

import uk.co.calnotra.android.crashreporting.CrashLogging;
import uk.co.calnotra.android.crashreporting.elements.LogElements;
import uk.co.calnotra.android.crashreporting.handlers.FileLogHandler;
import uk.co.calnotra.android.crashreporting.handlers.HttpPutLogHandler;
import uk.calnotra.android.ArrayIterators;
import uk.calnotra.android.presenter.cache.FileCache;
import uk.calnotra.android.presenter.graphics.SlideSwitcherView;
import uk.calnotra.android.presenter.presentation.Presentation;
import uk.calnotra.android.presenter.presentation.Slide;
import uk.calnotra.android.shareanywhere.R;

/**
 * This class is responsible for displaying a particular presentation.
 * <br/>
 * It expects an "android.intent.action.VIEW" intent with 
 * a file:// data URI pointing to a presentation file.
 *
 */
public class PresentationViewerActivity extends Activity implements View.OnClickListener, SlideSwitcherView.OnSlideChangedListener {
    public static final String TAG = "PresentationViewerActivity";

	/**
	 * Milliseconds of no taps after the fade-in ends before the buttons begin to fade out.
	 */
	private static final long INACTIVITY_TIME_BEFORE_FADEOUT = 1500;	

	
	private FileCache mFileCache;
	private SlideSwitcherView mSlideView;	
	private ImageView mImage;
	private TextView mDescription;
	private GestureDetector mGestureDetector;
	private Button mNextButton;
	private Button mPreviousButton;

	private Presentation mPresentation;
	private int mSlideIndex;
	
	private ViewGroup mNextButtonHolder;

	private ViewGroup mPreviousButtonHolder;
	
	
	private FadeManager mFader;	
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!CrashLogging.isApplied()) {
	        CrashLogging.configure()
	        	.withElement(LogElements.stackTrace())
	        	.withElement(LogElements.platform())
	        	.withElement(LogElements.date())
	        	.withElement(LogElements.externalStorage())
	        	.withElement(LogElements.packageInfo(this))
	        	.withHandler(new HttpPutLogHandler("http://crashlog.example/android/crashlog/shareanywhere/"))
	        	.withHandler(new FileLogHandler("crash-logs/shareAnywhere", "shareAnywhere", 2))
	        	.apply();
        }

        
        // Null means validateData has already shown a message and finished the activity, so
        // nothing else is set up.
        final File file = validateData();
        
        if (file != null) {
	        setContentView(R.layout.presentation_viewer);
	        
	        mFileCache = new FileCache();
	        
	        mSlideView = (SlideSwitcherView)findViewById(R.id.image);
	        
	        if (null == mSlideView)
	         	throw new RuntimeException("our SlideSwitcherView is was null after loading - invalid layout?");
	        
	        mSlideView.addOnSlideChangeListener(this);
	        
	        mNextButton = (Button)findViewById(R.id.next);
	        mNextButton.setOnClickListener(this);
	        
	        mPreviousButton = (Button)findViewById(R.id.previous);
	        mPreviousButton.setOnClickListener(this);
	        
	        mNextButtonHolder = (ViewGroup)findViewById(R.id.button_holder_right);
	        mPreviousButtonHolder = (ViewGroup)findViewById(R.id.button_holder_left);
	        
	        mDescription = (TextView)findViewById(R.id.description);
	        
	        Log.i(TAG, String.format("Valid presentation: %s", file.getPath()));
	        
	        mPresentation = Presentation.getPresentation(file, mFileCache);
	        Log.i(TAG, mPresentation.toString());
	        
	        List<Slide> slides = mPresentation.getSlides();
	        
	        // Returns before the fader and gesture detector are built, which leaves them null for
	        // dispatchTouchEvent and onDestroy.
	        if (slides.isEmpty()){
	        	Toast.makeText(this, "The presentation contains no slides.", Toast.LENGTH_LONG).show();
	        	setResult(Activity.RESULT_CANCELED);
	        	finish();
	        	return;
	        }
	        
	        mSlideView.setSlides(slides);
	        mSlideIndex = 0;
	        
	        final Slide currentSlide = slides.get(mSlideIndex);
	        currentSlide.getImage(true);
	        	        
	        // The two buttons start invisible; they appear only after the first tap.
	        mFader = new FadeManager(this, INACTIVITY_TIME_BEFORE_FADEOUT, mNextButton, mPreviousButton);
	        
	        mGestureDetector = new GestureDetector(this, new ScreenTapListener());
	        // With long press off, a still finger held down still ends in onSingleTapUp instead of
	        // being taken as a long press.
	        mGestureDetector.setIsLongpressEnabled(false);
	    }
    }
    
    
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every touch before the views do, since the slide view consumes them.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        // The detector only watches; the event still goes on to the views as usual.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // A fade-out still counting down would otherwise animate the views of a closed screen.
        if ((mFader != null) && (mFader.mCountdown != null)) {
        	mFader.mCountdown.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    

    
	/**
	 * Checks, in order, the action, the URI scheme and the presentation file filter; each failure
	 * shows a toast, sets RESULT_CANCELED, finishes and returns null.
	 */
	private File validateData() {
		final Intent i = getIntent();
		
    	if (!Intent.ACTION_VIEW.equals(i.getAction())) {
        	Toast.makeText(this, String.format("Unsupported action '%s', expected '%s'.", i.getAction(), Intent.ACTION_VIEW), Toast.LENGTH_LONG).show();
        	setResult(Activity.RESULT_CANCELED);
        	finish();
        	return null;
        }
        
        final Uri data = i.getData();
        
        if ((data == null) || !"file".equals(data.getScheme())) {
        	Toast.makeText(this, "None or invalid file specified. Require a file:// URI", Toast.LENGTH_LONG).show();
        	setResult(Activity.RESULT_CANCELED);
        	finish();
        	return null;
        }
        
        final File result = new File(data.getPath());
        
        if (!Presentation.FILE_FILTER.accept(result)){
        	Toast.makeText(this, "The specified file is not a presentation.", Toast.LENGTH_LONG).show();
        	setResult(Activity.RESULT_CANCELED);
        	finish();
        	return null;
        }
        
        return result;
        
	}



	/**
	 * A null, empty or whitespace-only description hides the text view with INVISIBLE, so it keeps
	 * its space in the layout; otherwise the trimmed text is shown.
	 */
	private void setupDescriptionForSlide(Slide slide) {
		final String description = slide.getDescription();
		
		if (description != null) {
			String trimmedDescription = description.trim();
			if (trimmedDescription.length() != 0) {
				mDescription.setText(trimmedDescription);
				mDescription.setVisibility(View.VISIBLE);
				return;
			}
		}
		mDescription.setVisibility(View.INVISIBLE);
	}
	
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next:
			// Only moves the switcher; the description changes later, when the view calls
			// onSlideChanged.
			mSlideView.moveBy(1);
			break;
			
		case R.id.previous:
			mSlideView.moveBy(-1);
			break;
		}		
	}

	
	@Override
	public void onSlideChanged(Slide newSlide) {
		setupDescriptionForSlide(newSlide);
	}
	
	
	
	
	
	
	/**
	 * Runs the state machine Hidden, FadingIn, Shown, FadingOut, Hidden. A tap while Hidden or
	 * FadingOut starts a fade-in, and a tap while Shown or FadingIn restarts the inactivity
	 * countdown. The end of the fade-in moves to Shown and starts the countdown; when it finishes,
	 * the fade-out starts, and its end hides the views.
	 */
	private static final class FadeManager {
		private static final String TAG = "FadeManager";
		
		private enum State {
			Shown,
			FadingIn,
			FadingOut,
			Hidden
		}
		
		private final long mInactivityTimeoutMs;
		
		private final Set<View> mViews;
		
		private final Animation mButtonInAnim;
		private final Animation mButtonOutAnim;
		
		private State mState;
		
		
		private CountDownTimer mCountdown;
		
		/**
		 * The first view is required; nulls among the extra views are skipped, and the set drops
		 * duplicates.
		 */
		public FadeManager(Context context, long inactivityTimeoutMs, View view, View...views) {
			Validate.notNull(context);
			Validate.notNull(view, "first view was null");
			
			mInactivityTimeoutMs = inactivityTimeoutMs;

			mButtonInAnim = AnimationUtils.loadAnimation(context, R.anim.viewer_button_in);
			mButtonOutAnim = AnimationUtils.loadAnimation(context, R.anim.viewer_button_out);

			final Set<View> viewSet = new HashSet<View>();
			viewSet.add(view);
			
			for (View v: ArrayIterators.iterable(views)) {
				if (v != null)
					viewSet.add(v);
			}
			
			// Holds because the required first view is always added.
			assert !viewSet.isEmpty();
			
			mViews = Collections.unmodifiableSet(viewSet);
			
			
			final Listener l = new Listener();
			mButtonInAnim.setAnimationListener(l);
			mButtonOutAnim.setAnimationListener(l);
			
			mState = State.Hidden;
			
			for (View v: mViews) {
				v.setVisibility(View.INVISIBLE);
			}
		}

		
		public void onScreenAction() {
			if ((mState == State.Shown) || (mState == State.FadingIn)) {
				startOrResetFadeOutCountdown();
			}
			else {
				mState = State.FadingIn;
				for (View v: mViews) {
					v.startAnimation(mButtonInAnim);
					// Made visible so the fade-in can be seen, since the views are INVISIBLE while
					// Hidden.
					v.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		private void startOrResetFadeOutCountdown() {
			if (mCountdown != null) {
				mCountdown.cancel();
			}
			// Cancelling the previous timer first means only the latest tap's countdown can start
			// a fade-out.
			mCountdown = new TimeoutMonitor().start();
		}
		

		
		private class Listener implements Animation.AnimationListener{

			@Override
			public void onAnimationEnd(Animation animation) {
				// One listener serves both animations, telling them apart by which shared
				// Animation object ended.
				if (mButtonInAnim.equals(animation)) {
					mState = State.Shown;
					startOrResetFadeOutCountdown();
				}
				else if (mButtonOutAnim.equals(animation)) {
					mState = State.Hidden;
					
					for (View view: mViews) {
						view.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		}
		
		
		
		private class TimeoutMonitor extends CountDownTimer {

			public TimeoutMonitor() {
				// The tick interval equals the total time, for example 1500 and 1500, so only
				// onFinish does any work.
				super(mInactivityTimeoutMs, mInactivityTimeoutMs);
			}

			@Override
			public void onFinish() {
				// The views stay visible while animating out; the listener hides them when the
				// fade-out animation ends.
				mState = State.FadingOut;
				
				for (View v: mViews) {
					v.startAnimation(mButtonOutAnim);
				}
			}

			@Override
			public void onTick(long millisUntilFinished) { }
		}		
	}
	
	
	
	private class ScreenTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i(TAG, "Screen tapped.");
			// mFader is never null here, because the detector is only created after the fader.
			mFader.onScreenAction();
			return true;
		}
	}
}

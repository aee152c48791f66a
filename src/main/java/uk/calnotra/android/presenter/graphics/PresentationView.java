package uk.calnotra.android.presenter.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.lang.ref.WeakReference;

import uk.calnotra.android.presenter.presentation.Presentation;
import uk.calnotra.android.shareanywhere.R;

public class PresentationView extends View {
	
	private static final String TAG = PresentationView.class.getSimpleName();
	
	/**
	 * The padding from the left-hand side of the view. This padding into the
	 * bounds of the view itself (i.e. it isn't view padding).
	 */
	private static final int PADDING_LEFT = 7;
	
	/**
	 * The height that this view needs when the AT_MOST or UNSPECIFIED flags are
	 * detected in the onMeasure(...) method.
	 */
	private static final int REQUIRED_HEIGHT = 134;
	
	/**
	 * Height, in pixels, of the thumbnail within this bounds of this view.
	 */
	private static final int THUMB_HEIGHT = 80;
	
	/**
	 * Width, in pixels, of the thumbnail within this bounds of this view.
	 */
	private static final int THUMB_WIDTH = 120;
	
	/**
	 * The padding, in pixels, between the edge of the thumbnail and the edge of
	 * the view bounds.
	 */
	private static final int TITLE_PADDING_LEFT = 5;
	
	/*
	 * Colours
	 */
	private static final int THUMB_COLOUR = 0xff787878;
	/**
	 * Used as a pixel offset for the thumbnail frame, not as a colour.
	 */
	private static final int THUMB_BORDER = 0x01;
	
	private static final int TITLE_TEXT_COLOUR = 0xff1e1e1e;
	
	/**
	 * The background of the view.
	 */
	private final Drawable mBackground;

	/**
	 * The {@link Rect area} of this view.
	 */
	private Rect mArea;

	/**
	 * The {@link Presentation} object that the {@link PresentationView} is
	 * associated with. It contains all the data required to draw the layout.
	 */
	private Presentation mPresentation;

	/**
	 * The {@link Paint} used to draw the text.
	 */
	private final Paint mIDTextPaint, mTitleTextPaint;

	/**
	 * General {@link Paint} used in the drawing of the view.
	 */
	private final Paint mPaint;
	
	/**
	 * A {@link Rect} to temporarily hold {@link Rect rectangle} information.
	 */
	private final Rect mTempRect;
	
	private String mTitle, mID;
	private BitmapDrawable mThumbnail, mAuthorLogo;

	/** Reference to the cached drawable */
	private static WeakReference<Drawable> mCachedBackground;

	/**
	 * Default constructor of the {@link PresentationView}.
	 *
	 * @param context
	 */
	public PresentationView(Context context) {
		super(context);
		
		Resources res = context.getResources();
		
		// Load from cache if the items isn't null. The cache can be null if it
		// has been garbage collected since we were last here. This check just
		// needs to be made before we load in a new drawable and putting the new
		// one into the cache
		Drawable d = null;
		// The cache is static and weak, so all views share one background while any view holds it.
		// It is reloaded only after it has been collected.
		if (mCachedBackground != null)
			d = mCachedBackground.get();
				
		if (d == null) {
			d = res.getDrawable(R.drawable.menu_presentation_background);
		}
		
		// store weak reference to the new drawable
		mCachedBackground = new WeakReference<Drawable>(d);
		
		mBackground = d;
        
		mArea = new Rect();
        mIDTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        mIDTextPaint.setTextAlign(Align.LEFT);
        mIDTextPaint.setColor(Color.WHITE);
        mIDTextPaint.setTextSize(18);
        mIDTextPaint.setStyle(Style.FILL);
        
        // Copies size, flags and style from the ID paint, then changes only colour and alignment.
        mTitleTextPaint = new Paint(mIDTextPaint);
        mTitleTextPaint.setColor(TITLE_TEXT_COLOUR);
        mTitleTextPaint.setTextAlign(Align.CENTER);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTempRect = new Rect();
	}

	public void setPresentation(Presentation presentation) {
		if (presentation == null) {
			throw new NullPointerException("presentation was null");
		}

		if (mPresentation == null || !mPresentation.equals(presentation)) {
			this.setTitle(presentation.getTitle());
			mID = presentation.getID();
			mThumbnail = presentation.getThumbnail();
			mAuthorLogo = presentation.getLogo();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.translate(PADDING_LEFT, 0);
		
		// The background drawable is shared through the static cache by every instance, so its
		// bounds are reset on each draw to match this view. The width subtracts PADDING_LEFT
		// because the canvas was shifted right by that amount, which keeps the right edge at the
		// view edge.
		mBackground.setBounds(0, 0, mArea.right - PADDING_LEFT, mArea.height());
		mBackground.draw(canvas);
		
        // mID and mTitle are only set in setPresentation, so it must run before the first draw.
        // breakText gives how many characters fit within the width, and only those are drawn.
        int breakInfo = mIDTextPaint.breakText(mID, true, mArea.right - 12, null);
        canvas.drawText(mID, 0, breakInfo, mArea.left + TITLE_PADDING_LEFT, mArea.top + 16.5f, mIDTextPaint);
        
        /*
         * Thumbnail
         */
        canvas.save();
        canvas.translate(TITLE_PADDING_LEFT, 26.0f);
        // Fill 122 x 82 grey, then shift 1 px and fill 120 x 80 white inside it. This leaves a 1
        // px grey frame on every side.
        canvas.clipRect(0, 0, THUMB_WIDTH + 2, THUMB_HEIGHT + 2);
        canvas.drawColor(THUMB_COLOUR);
        canvas.translate(THUMB_BORDER, THUMB_BORDER);
        canvas.clipRect(0, 0, THUMB_WIDTH, THUMB_HEIGHT);
        canvas.drawColor(Color.WHITE);
        if (mThumbnail != null) {
        	mThumbnail.setBounds(0, 0, THUMB_WIDTH, THUMB_HEIGHT);
        	mThumbnail.setGravity(Gravity.FILL_VERTICAL | Gravity.CENTER_HORIZONTAL);
        	mThumbnail.draw(canvas);
        }
        canvas.restore();
        
        /*
         * Title
         */
        canvas.save();
        // Clip the canvas so the drawing doesn't exceed the area we have allocated
        Rect clippingBounds = mTempRect;
        canvas.getClipBounds(clippingBounds);
        // The title area starts right of the framed thumbnail: 120 + 2 + 2 * 5 = 132 px across and
        // 61 px down. Its width leaves 12 px at the right. For a 400 px wide view with a full-view
        // clip, the clip right after the PADDING_LEFT shift is 393, giving 393 - 132 - 12 = 249
        // px.
        canvas.translate(THUMB_WIDTH + 2 + (2 * TITLE_PADDING_LEFT), 61);
        canvas.clipRect(0, 0, (clippingBounds.right - (THUMB_WIDTH + 2 + (2 * TITLE_PADDING_LEFT)) - 12), 40);
        
        // Read back after the translate, so right is the title area's own width in local
        // coordinates.
        canvas.getClipBounds(clippingBounds);
        breakInfo = mTitleTextPaint.breakText(mTitle, true, clippingBounds.right, null);
        // The paint is centre-aligned, so x is half the area width. Text past the width is cut by
        // breakText rather than wrapped.
        canvas.drawText(mTitle, 0, breakInfo, clippingBounds.right / 2, 23, mTitleTextPaint);
        canvas.restore();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		Log.i(TAG, String.format("width: %s, height: %s", MeasureSpec.toString(widthMeasureSpec), MeasureSpec.toString(heightMeasureSpec)));
		
		int measuredWidth = -1;
		int measuredHeight = -1;

		/*
		 * Decide on the width
		 */
		switch (widthMode) {
			case MeasureSpec.UNSPECIFIED:
				// With no limit the view claims the largest width. Otherwise it takes all the
				// width it is offered.
				measuredWidth = Integer.MAX_VALUE;
				break;
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:
				measuredWidth = widthSize;
				break;
		}

		/*
		 * Decide on the height
		 */
		switch (heightMode) {
			case MeasureSpec.UNSPECIFIED:
				measuredHeight = REQUIRED_HEIGHT;
				break;
			case MeasureSpec.AT_MOST:
				// Asks for 134 px but never more than the parent allows.
				measuredHeight = Math.min(REQUIRED_HEIGHT, heightSize);
				break;
			case MeasureSpec.EXACTLY:
				measuredHeight = heightSize;
				break;
		}
		
		this.setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.i(TAG, String.format("onSizeChanged() width: %d, height: %d, oldW: %d, oldH: %d", w, h, oldw, oldh));
		super.onSizeChanged(w, h, oldw, oldh);
		
		// mArea always starts at the origin and spans the whole view.
		this.mArea.top = this.mArea.left = 0;
		this.mArea.right = w;
		this.mArea.bottom = h;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onFocusChanged(boolean, int, android.graphics.Rect)
	 */
	@Override
	protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
		Log.i(getClass().getSimpleName(), "onFocusChanged()");
	}

	public String getTitle() {
		return mTitle;
	}

	private void setTitle(String title) {
		this.mTitle = title;
	}
	
}

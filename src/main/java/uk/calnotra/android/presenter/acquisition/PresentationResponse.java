package uk.calnotra.android.presenter.acquisition;

import java.util.Collections;
import java.util.List;

import uk.calnotra.android.Pair;

/**
 * Class that encapsulates the metadata for a presentation.
 * 
 */
final class PresentationResponse {

	/**
	 * The slides in the brochure. The Pair<> contains the identification number and its description.
	 */
	private final List<Pair<Integer,String>> mSlides;
	
	private final String mId;
	private final String mTitle;
	private final int mThumbnail;
	private final int mLogo;
	private final int mModcount;
	
	/**
	 * Constructs a new PresentationResponse.
	 * @param slides A collection of Pairs where the 'first' value is the unique identifier of the slide, and the 'second' value is its description.
	 * @param id The unique identifier of the presentation.
	 */
	PresentationResponse(List<Pair<Integer,String>> slides, String id, String title, int thumbnail, int logo, int modcount) {
		
		mSlides = Collections.unmodifiableList(slides);
		mId = id;
		mTitle = title;
		mThumbnail = thumbnail;
		mLogo = logo;
		mModcount = modcount;
	
	}
	
	/**
	 * @return The slides. This list is immutable.
	 */
	public List<Pair<Integer,String>> getSlides() {
		return mSlides;
	}

	/**
	 * @return The unique identifier of the brochure.
	 */
	public String getId() {
		return mId;
	}
	
	/**
	 * @return The brochure's title.
	 */
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * @return The Image ID of the brochure's thumbnail.
	 */
	public int getThumbnail() {
		return mThumbnail;
	}
	
	/**
	 * @return The Image ID of the brochure's logo.
	 */
	public int getLogo() {
		return mLogo;
	}
	
	public int getModCount() {
		return mModcount;
	}
}

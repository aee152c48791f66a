/*
 * Turns an HTTP response carrying a JSON presentation object into a PresentationResponse. The body
 * is parsed by JsonResponseHandler. A result that is not a JSON object, or an IOException while
 * reading, becomes a RuntimeException. Slide numbers from the slides array are kept in order, each
 * paired with its description, and id, title, thumbnail, logo and modCount are read from the same
 * object. One shared instance is returned by getInstance().
 */
package uk.calnotra.android.presenter.acquisition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import uk.calnotra.android.Pair;

public final class PresentationResponseHandler implements
		ResponseHandler<PresentationResponse> {
	public static final String TAG = PresentationResponseHandler.class.getSimpleName();

	private static PresentationResponseHandler mInstance;

	private PresentationResponseHandler() {
		/* no-op */
	}

	public static PresentationResponseHandler getInstance() {
		if (mInstance == null) {
			mInstance = new PresentationResponseHandler();
		}
		return mInstance;
	}

	@Override
	public PresentationResponse handleResponse(HttpResponse response) {
		JSONObject presentation = null;

		try {
			final Object o = new JsonResponseHandler().handleResponse(response);
			if (!(o instanceof JSONObject)) {
				throw new RuntimeException(
						"None or wrong presentation data recieved.");
			}
			presentation = (JSONObject) o;

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		JSONArray jSlides = (JSONArray) presentation.get("slides");
		Object descObj = presentation.get("descriptions");

		// A missing or non-object descriptions value becomes an empty map, so each slide just gets
		// a null description.
		if (!(descObj instanceof Map))
			descObj = Collections.emptyMap();

		final ArrayList<Pair<Integer, String>> slides = new ArrayList<Pair<Integer, String>>(
				jSlides.size());
		for (final Object s : jSlides) {
			if (!(s instanceof Number)) {
				throw new RuntimeException(
						"unexpected object encounted in slide array.");
			}

			final Integer slide = ((Number) s).intValue();
			// Descriptions are keyed by the slide number as text, so slide 3 reads the "3" entry.
			slides.add(Pair.make(slide, (String) ((Map) descObj).get(slide
					.toString())));
		}

		return new PresentationResponse(slides, (String) presentation.get("id"),
				(String) presentation.get("title"),
				((Number) presentation.get("thumbnail")).intValue(),
				((Number) presentation.get("logo")).intValue(),
				((Number) presentation.get("modCount")).intValue());
	}
}

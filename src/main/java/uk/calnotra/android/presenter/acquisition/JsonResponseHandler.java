package uk.calnotra.android.presenter.acquisition;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A {@link ResponseHandler} for json.
 * <p>
 * If the response has an ok (200) status code and has
 * Content-Type: application/json then an Object is returned.
 * <p>
 * The returned {@code Object} may be a {@link org.json.simple.JSONObject} or
 * {@link org.json.simple.JSONArray} depending on the the content of the entity.
 * <p>
 * If the response has Content-Type that is not 
 * application/json an exception will be thrown.
 * 
 * @see org.json.simple.parser
 */
public class JsonResponseHandler implements ResponseHandler<Object> {

	@Override
	public Object handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		
		// Null checks come first so later calls cannot dereference a missing response or entity.
		if (response == null)
			throw new NullPointerException("http response was null");
		
		HttpEntity entity = response.getEntity();
		if (entity == null)
			throw new NullPointerException("entity was null");
		
		// clients need to handle things like 403, 500 etc. 
		int statuscode = response.getStatusLine().getStatusCode();
		if (statuscode != HttpStatus.SC_OK)
			throw new IOException(String.format("Request failed. Status: %d", statuscode));
		
		Header contentType = entity.getContentType();
		if (contentType == null) 
			throw new IOException("Missing Content-Type");
		String ct = contentType.getValue();
		if (ct == null || ct.length() == 0) 
			throw new IOException("Missing Content-Type");
		// A substring match, so a value such as "application/json; charset=utf-8" is accepted.
		if (!ct.contains("application/json"))
			throw new RuntimeException("Content type '" + ct + "' not recognised as JSON.");
		
		JSONParser parser = new JSONParser();
		Object json;
		try {
			// No charset is given, so the reader decodes with the platform default.
			json = parser.parse(new InputStreamReader(entity.getContent()));
		} catch (ParseException e) {
			// Malformed JSON also surfaces as an unchecked exception, so callers catching only
			// IOException will not see it.
			throw new RuntimeException(e);
		}
		return json;
	}

}

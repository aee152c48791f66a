/*
 * Wraps an HTTP response's body in an XmlPullParser, optionally first checking that the entity's
 * Content-Type names XML. Both constructors are private, so getPullParser() is the way in. The
 * parser reads the entity's content stream directly, so the body is consumed through the returned
 * parser. A null response or entity throws NullPointerException, and a missing or non-XML type
 * throws IOException. A parser that cannot be created is wrapped in a RuntimeException.
 */
package uk.calnotra.android.presenter.acquisition;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class XmlPullParserResponseHandler implements ResponseHandler<XmlPullParser> {
	/**
	 * Fixed at construction; when false, the content type is not checked.
	 */
	private boolean mRequireXmlContentType;

	public static XmlPullParser getPullParser(final HttpResponse response,
			final boolean requireXmlContentType) throws IOException {
		return new XmlPullParserResponseHandler(requireXmlContentType)
				.handleResponse(response);
	}

	private XmlPullParserResponseHandler() {
		this(false);
	}

	private XmlPullParserResponseHandler(final boolean requireXmlContentType) {
		mRequireXmlContentType = requireXmlContentType;
	}

	public XmlPullParser handleResponse(final HttpResponse response)
			throws ClientProtocolException, IOException {
		if (response == null) {
			throw new NullPointerException("http response was null");
		}
		HttpEntity entity = response.getEntity();

		if (entity == null) {
			throw new NullPointerException("entity was null");
		}

		if (mRequireXmlContentType) {
			Header contentType = entity.getContentType();
	
			if (contentType == null) {
				throw new IOException("Missing Content-Type");
			}
			final String ct = contentType.getValue();
	
			if (ct == null || ct.length() == 0) {
				throw new IOException("Missing Content-Type");
			}
			// These are substring matches, so "text/xml; charset=UTF-8" and "application/atom+xml"
			// pass while "text/html" fails.
			if (!ct.contains("text/xml") && !ct.contains("application/xml")
					&& !ct.contains("+xml")) {
				throw new IOException("Content type '" + ct
						+ "' not recognised as XML.");
			}
		}

		try {
			final XmlPullParser xpp = XmlPullParserFactory.newInstance()
					.newPullParser();
			xpp.setInput(entity.getContent(), null); // auto detect encoding

			return xpp;

		} catch (final XmlPullParserException e) {
			throw new RuntimeException("Could not create XmlPullParser", e);
		}
	}
}

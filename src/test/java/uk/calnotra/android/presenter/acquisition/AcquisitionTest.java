/*
 * Tests the download side: the HTTP response handlers for JSON, presentation metadata and XML, the
 * task wrapper that reports how a call ended, the download manager's duplicate check, and the
 * acquisition service's intent handling. Responses are built in memory from a status, a content
 * type and a UTF-8 body, so the handlers run without a network. Only the manager test opens a real
 * socket.
 */
package uk.calnotra.android.presenter.acquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.xmlpull.v1.XmlPullParser;

import uk.calnotra.android.Pair;
import uk.calnotra.android.presenter.filesystem.Storage;

@RunWith(RobolectricTestRunner.class)
public class AcquisitionTest {
	private static HttpResponse response(int status, String contentType, String body) throws Exception {
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
		StringEntity entity = new StringEntity(body, "UTF-8");
		// A null contentType leaves the entity with no content type, which the JSON handler is
		// expected to refuse.
		entity.setContentType(contentType);
		response.setEntity(entity);
		return response;
	}

	private static void assertJsonRefused(Class<? extends Exception> expected, HttpResponse response) throws Exception {
		// fail throws an AssertionError, which is not an Exception, so an accepted response
		// escapes the catch and fails the test. assertSame on the class demands the exact
		// exception class, not a subclass.
		try {
			new JsonResponseHandler().handleResponse(response);
			fail("accepted");
		} catch (Exception e) {
			assertSame(expected, e.getClass());
		}
	}

	@Test
	public void jsonHandlerChecksStatusAndContentTypeAndParses() throws Exception {
		// A charset parameter after application/json is accepted. The body parses to a JSONObject
		// whose "a" member prints as [1].
		Object json = new JsonResponseHandler().handleResponse(
				response(200, "application/json; charset=utf-8", "{\"a\": [1]}"));
		assertEquals("[1]", ((JSONObject) json).get("a").toString());
		// A bad status and a missing content type are refused with IOException. A wrong content
		// type and malformed JSON are refused with exactly RuntimeException.
		assertJsonRefused(IOException.class, response(404, "application/json", "{}"));
		assertJsonRefused(IOException.class, response(200, null, "{}"));
		assertJsonRefused(RuntimeException.class, response(200, "text/html", "{}"));
		assertJsonRefused(RuntimeException.class, response(200, "application/json", "{nope"));
	}

	@Test
	public void presentationHandlerReadsSlidesWithTheirDescriptions() throws Exception {
		// Slides are listed by id, in order, and descriptions are keyed by the id as a string. So
		// 4 pairs with "four", and 2, which has no entry, pairs with null.
		PresentationResponse p = PresentationResponseHandler.getInstance().handleResponse(response(200,
				"application/json", "{\"id\":\"x\",\"title\":\"X\",\"slides\":[4,2],\"descriptions\":{\"4\":\"four\"},"
						+ "\"thumbnail\":7,\"logo\":8,\"modCount\":3}"));
		assertEquals("x", p.getId());
		assertEquals("X", p.getTitle());
		assertEquals(7, p.getThumbnail());
		assertEquals(8, p.getLogo());
		assertEquals(3, p.getModCount());
		assertEquals(Pair.make(4, "four"), p.getSlides().get(0));
		assertEquals(Pair.make(2, (String) null), p.getSlides().get(1));
	}

	@Test
	public void presentationHandlerRefusesWrongJson() throws Exception {
		// A top-level array and a slide id given as a string instead of a number must both be
		// refused.
		for (String body : new String[] {"[1]", "{\"slides\":[\"a\"]}"}) {
			HttpResponse response = response(200, "application/json", body);
			assertThrows(RuntimeException.class, () -> PresentationResponseHandler.getInstance().handleResponse(response));
		}
	}

	@Test
	public void xmlHandlerChecksTheContentTypeOnlyWhenAsked() throws Exception {
		// The boolean asks for the content-type check. With the check, an Atom type carrying a
		// charset passes; without it, text/html passes; with it, text/html gives IOException. The
		// first next() on a fresh parser reaches the root start tag.
		XmlPullParser parser = XmlPullParserResponseHandler.getPullParser(
				response(200, "application/atom+xml; charset=utf-8", "<feed><e/></feed>"), true);
		assertEquals(XmlPullParser.START_TAG, parser.next());
		assertEquals("feed", parser.getName());
		assertEquals(XmlPullParser.START_TAG,
				XmlPullParserResponseHandler.getPullParser(response(200, "text/html", "<a/>"), false).next());
		HttpResponse html = response(200, "text/html", "<a/>");
		assertThrows(IOException.class, () -> XmlPullParserResponseHandler.getPullParser(html, true));
	}

	@Test
	public void callbackTaskReportsSuccessAndFailure() throws Exception {
		List<Object[]> heard = new ArrayList<>();
		// The listener logs the id, whether the call returned normally, and the exception, in the
		// order the calls complete.
		CallbackTask.Callback<String> listener = (id, normally, e) -> heard.add(new Object[] {id, normally, e});
		// On success, call returns the inner result and reports ("ok", true, null). On failure, it
		// reports ("bad", false, failure) and rethrows that very exception.
		assertEquals("done", new CallbackTask<String, String>(() -> "done", listener, "ok").call());
		IllegalStateException failure = new IllegalStateException();
		Callable<String> failing = () -> {
			throw failure;
		};
		assertSame(failure, assertThrows(IllegalStateException.class,
				() -> new CallbackTask<String, String>(failing, listener, "bad").call()));
		assertEquals("ok", heard.get(0)[0]);
		assertEquals(true, heard.get(0)[1]);
		assertNull(heard.get(0)[2]);
		assertEquals("bad", heard.get(1)[0]);
		assertEquals(false, heard.get(1)[1]);
		assertSame(failure, heard.get(1)[2]);
	}

	@Test
	public void managerRefusesADuplicateOfARunningDownload() throws Exception {
		Storage.setMounted(true);
		// A brochure host that takes the request and never answers keeps the download running.
		InetAddress host = InetAddress.getByName("brochure-host.example");
		// The socket is bound before the manager is made. accept waits up to 20 seconds for the
		// download's connection, so the checks below run only while that download is known to be
		// in progress.
		try (ServerSocket silent = new ServerSocket()) {
			silent.bind(new InetSocketAddress(host, 80));
			silent.setSoTimeout(20000);
			PresentationDownloadManager manager = new PresentationDownloadManager(RuntimeEnvironment.getApplication());
			assertTrue(manager.submitDownload("slow"));
			try (Socket held = silent.accept()) {
				// A second request for the same id is refused while the first is still running,
				// but a different id is accepted.
				assertFalse(manager.submitDownload("slow"));
				assertTrue(manager.submitDownload("other"));
			}
			manager.shutdown();
		}
	}

	@Test
	public void serviceIgnoresARestartWithNoIntentAndAnIntentWithNoAction() {
		ServiceController<PresentationAcquisitionService> service = Robolectric.buildService(
				PresentationAcquisitionService.class, new Intent(RuntimeEnvironment.getApplication(),
						PresentationAcquisitionService.class)).create();
		// startCommand replays the build intent, which names the service but has no action.
		// onStart with null stands for a restart with no intent. The test passes if neither call
		// throws.
		service.startCommand(0, 1);
		service.get().onStart(null, 2);
		service.destroy();
	}

	@Test
	public void buildIntentAsksTheServiceForTheEncodedId() {
		// The space in the id is form-encoded as a plus sign in the scheme-specific part. The
		// component names the service, so the intent reaches it directly.
		Intent intent = PresentationAcquisitionService.buildIntent(RuntimeEnvironment.getApplication(), "a b");
		assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
		assertEquals("brochure", intent.getScheme());
		assertEquals("a+b", intent.getData().getSchemeSpecificPart());
		assertEquals(PresentationAcquisitionService.class.getName(), intent.getComponent().getClassName());
	}
}

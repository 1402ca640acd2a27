package valvadex.agent.plugin.x.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valvadex.TestConf;
import valvadex.agent.trace.TraceMain;
import valvadex.lang.service.TxRecord;

class HttpServiceEndExamplesTest {
	/**
	 * Offers only the methods the trace reads: the URI, the cookie and caller headers, and a null
	 * query string.
	 */
	public static class Request {
		final String uri, cookie;
		String caller;

		Request(String uri, String cookie) {
			this.uri = uri;
			this.cookie = cookie;
		}

		public String getRequestURI() {
			return uri;
		}

		public String getHeader(String name) {
			return name.equalsIgnoreCase("cookie") ? cookie : name.equals("valvadex-caller") ? caller : null;
		}

		public String getQueryString() {
			return null;
		}
	}

	public static class Response {
		public int getStatus() {
			return 200;
		}
	}

	@BeforeAll
	static void plugin() throws Exception {
		TestConf.load("plugin_http_service_end_class=" + HttpServiceEndExamples.class.getName());
	}

	/**
	 * Starts and ends one service on the same request and returns the first TxRecord queued within
	 * a second.
	 */
	static TxRecord serve(String uri, String cookie, Throwable thrown) throws Exception {
		Request req = new Request(uri, cookie);
		TraceMain.startHttpService(req, new Response());
		TraceMain.endHttpService(req, new Response(), thrown);
		return TestConf.next(TxRecord.class, 1000);
	}

	@Test
	void timeoutOnTheListedUrlIsNoError() throws Exception {
		assertEquals(0, serve("/api/posts/test/timeout", null, new TimeoutException()).error);
		// The same timeout on another URL still counts as an error.
		assertNotEquals(0, serve("/api/posts/other", null, new TimeoutException()).error);
	}

	@Test
	void langCookieSetsTheLogin() throws Exception {
		// The empty pair in the cookie doesn't stop lang=ko from becoming the login. X-USERID
		// gives the user as login, and a thrown exception leaves the login set.
		assertEquals("lang=ko", serve("/shop", "a=1;; lang=ko", null).login);
		assertEquals("bob", serve("/shop", "X-USERID=bob", null).login);
		assertEquals("lang=ko", serve("/shop/fail", "lang=ko", new IllegalStateException()).login);
	}

	@Test
	void malformedCallerHeaderIsNoCaller() throws Exception {
		Request req = new Request("/shop/slow", null);
		// A caller header that can't be parsed still lets the service end under its own URI.
		req.caller = "oops";
		TraceMain.startHttpService(req, new Response());
		TraceMain.endHttpService(req, new Response(), null);
		assertEquals("/shop/slow", TestConf.next(TxRecord.class, 1000).service);
	}

	@Test
	void nestedServiceEndsWithTheOuterOne() throws Exception {
		Request outer = new Request("/shop/outer", null), inner = new Request("/shop/inner", null);
		TraceMain.startHttpService(outer, new Response());
		TraceMain.startHttpService(inner, new Response());
		TraceMain.endHttpService(inner, new Response(), null);
		// Ending the inner service leaves one active entry, the outer one.
		assertEquals(1, TraceMain.active.size());
		TraceMain.endHttpService(outer, new Response(), null);
		assertEquals("/shop/outer", TestConf.next(TxRecord.class, 1000).service);
		assertEquals(0, TraceMain.active.size());
	}
}

package valvadex.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;

import valvadex.util.HashUtil;

/** Runs with the agent jar attached: requests to the example reach the collector stand-in. */
class ExampleIT {
	/**
	 * Sends a GET to loopback, with a cookie if one is given, and returns only the status code.
	 */
	static int get(int port, String path, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return c.getResponseCode();
	}

	/**
	 * Adds a numeric field over CounterPack1 lines only, since the counts can be split across
	 * several intervals.
	 */
	static int sum(List<String> lines, String field) {
		int sum = 0;
		for (String line : lines) {
			Matcher m = Pattern.compile(" " + field + "=(\\d+)").matcher(line);
			sum += line.startsWith("CounterPack1 ") && m.find() ? Integer.parseInt(m.group(1)) : 0;
		}
		return sum;
	}

	static boolean any(List<String> lines, String start, String part) {
		for (String line : lines) {
			if (line.startsWith(start) && line.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	void requestsReachTheCollector() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs the collector source file directly on port 6100, with stderr merged into the
		// printed lines.
		Process collector = new ProcessBuilder(java, "stubs/Collector.java", "6100").redirectErrorStream(true).start();
		BlockingQueue<String> printed = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(collector.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					printed.add(line);
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Port 0 lets Tomcat pick a free port, which is read back from the connector.
		Tomcat tomcat = ExampleApp.start(0);
		try {
			int port = tomcat.getConnector().getLocalPort();
			assertEquals(200, get(port, "/shop/list", "X-USERID=alice"));
			assertEquals(200, get(port, "/api/posts?page=2", null));
			assertEquals(500, get(port, "/shop/fail", null));
			assertEquals(404, get(port, "/shop/missing", null));
			List<String> lines = new ArrayList<String>();
			// Pool maps print as {hash=value}, keyed by the hash of JBossConnPool.
			String pool = "{" + HashUtil.hash("JBossConnPool") + "=";
			long end = System.currentTimeMillis() + 30000;
			// Stops once 4 services are counted, the idle count shows all 10 connections free
			// again and an app_context_stat pack has arrived, or at 30 s.
			while (System.currentTimeMillis() < end && !(sum(lines, "service_count") == 4
					&& any(lines, "CounterPack1 ", "db_num_idle=" + pool + "10}") && any(lines, "TagCountPack ", "app_context_stat"))) {
				String line = printed.poll(1, TimeUnit.SECONDS);
				if (line != null) {
					lines.add(line);
				}
			}
			assertEquals(4, sum(lines, "service_count"));
			// Of the 500 and the 404, only one is expected to count as a service error.
			assertEquals(1, sum(lines, "service_error"));
			assertTrue(any(lines, "CounterPack1 ", "db_num_active=" + pool + "0}"));
			assertTrue(any(lines, "TagCountPack ", "category=app_context_stat tags={parser=prefix} fields={path=[shop, api]"));
			assertTrue(any(lines, "TxRecord ", "service=/shop/list elapsed="));
			assertTrue(any(lines, "TxRecord ", "login=alice"));
			// The query string is expected to be part of the recorded service name.
			assertTrue(any(lines, "TxRecord ", "service=/api/posts?page=2 "));
		} finally {
			tomcat.stop();
			collector.destroy();
		}
	}
}

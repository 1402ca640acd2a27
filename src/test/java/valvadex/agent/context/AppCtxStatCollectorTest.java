/*
 * Drives the application-context statistics collector. Each test loads a parser and path set,
 * calls update, maps URLs to context names, feeds active and ended transactions, then waits past a
 * second and reads the TagCountPack that process queues.
 */
package valvadex.agent.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import valvadex.TestConf;
import valvadex.lang.pack.TagCountPack;
import valvadex.lang.service.TxRecord;
import valvadex.util.HashUtil;

class AppCtxStatCollectorTest {
	/**
	 * Resolves a URL through the collector's lookup, which takes the URL's hash as well as its
	 * text.
	 */
	static String path(String url) {
		return AppCtxStatCollector.getContextPath(HashUtil.hash(url), url);
	}

	static TxRecord tx(int elapsed, int error, int apdex) {
		TxRecord tx = new TxRecord();
		tx.elapsed = elapsed;
		tx.error = error;
		tx.apdex = apdex;
		return tx;
	}

	/**
	 * The sleep of just over a second lets an interval pass before process runs; the tps check
	 * below divides by about 1.1 s.
	 */
	static TagCountPack process(AppCtxStatCollector c) throws Exception {
		Thread.sleep(1100);
		c.process();
		return TestConf.next(TagCountPack.class, 1000);
	}

	@Test
	void prefixParserReportsEachListedName() throws Exception {
		TestConf.load("app_context_enabled=true", "app_context_parser=prefix", "app_context_path_set=shop@/shop, api@/api/v1, /static");
		AppCtxStatCollector.update();
		assertEquals("shop", path("/shop/list"));
		assertEquals("api", path("/api/v1/posts"));
		// /api/v2 matches no listed prefix, so it maps to no context.
		assertNull(path("/api/v2/posts"));
		AppCtxStatCollector c = AppCtxStatCollector.getInstance();
		c.activeTx("shop", 0);
		c.activeTx("shop", 2);
		c.endTx("shop", tx(100, 0, 2));
		c.endTx("shop", tx(900, 0, 1));
		c.endTx("api", tx(40, 5, 2));
		TagCountPack p = process(c);
		assertEquals("app_context_stat", p.category);
		assertEquals("prefix", p.tags.get("parser"));
		assertEquals(Arrays.asList("shop", "api", "/static"), p.fields.get("path"));
		// Both activeTx calls count as active for shop, but only the call with 2 adds to
		// active_tx_8; the unnamed /static entry keeps its path as its name.
		assertEquals(Arrays.asList(2, 0, 0), p.fields.get("active_tx_count"));
		assertEquals(Arrays.asList(1, 0, 0), p.fields.get("active_tx_8"));
		assertEquals(Arrays.asList(2, 1, 0), p.fields.get("tx_count"));
		assertEquals(Arrays.asList(0, 1, 0), p.fields.get("tx_error"));
		// Sums per path: shop 100 + 900 = 1000 ms and api 40 ms; the api error value of 5 counts
		// as one failed transaction.
		assertEquals(Arrays.asList(1000L, 40L, 0L), p.fields.get("tx_time_sum"));
		// Apdex 2 counts as satisfied and apdex 1 as tolerated.
		assertEquals(Arrays.asList(1, 0, 0), p.fields.get("tx_satisfied"));
		assertEquals(Arrays.asList(1, 0, 0), p.fields.get("tx_tolerated"));
		float tps = (Float) ((java.util.List<?>) p.fields.get("tps")).get(0);
		assertEquals(2 / 1.1f, tps, 0.3);
		// A second interval with no new transactions reports zeros, so process resets the counts.
		assertEquals(Arrays.asList(0, 0, 0), process(c).fields.get("tx_count"));
	}

	@Test
	void matchParserTakesWholeUrls() throws Exception {
		TestConf.load("app_context_enabled=true", "app_context_parser=match", "app_context_path_set=list@/shop/list");
		AppCtxStatCollector.update();
		assertEquals("list", path("/shop/list"));
		// The match parser needs the whole URL, so a longer URL maps to nothing.
		assertNull(path("/shop/list/2"));
		AppCtxStatCollector c = AppCtxStatCollector.getInstance();
		c.endTx(path("/shop/list"), tx(10, 0, 2));
		TagCountPack p = process(c);
		assertEquals("match", p.tags.get("parser"));
		assertEquals(Arrays.asList("list"), p.fields.get("path"));
		assertEquals(Arrays.asList(1), p.fields.get("tx_count"));
	}

	@Test
	void unknownParserFallsBackToTheFirstSegment() throws Exception {
		TestConf.load("app_context_enabled=true", "app_context_parser=unknown");
		AppCtxStatCollector.update();
		// With an unknown parser name the first path segment is used, and the root path maps to
		// itself.
		assertEquals("/shop", path("/shop/list"));
		assertEquals("/", path("/"));
	}
}

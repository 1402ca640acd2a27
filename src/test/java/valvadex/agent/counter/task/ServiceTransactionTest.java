/*
 * Feeds ended transactions to MeterService, then runs ServiceTransaction on a pack with a 5000 ms
 * interval and checks the service, apdex, caller and rate counts. It also checks that sampling
 * scales counts and that stdout lines and quantiles go out as packs. Finally it checks that a
 * sampling quantile can be selected.
 */
package valvadex.agent.counter.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valvadex.TestConf;
import valvadex.agent.counter.meter.MeterService;
import valvadex.agent.net.TcpRequestMgr;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceSamplingManager;
import valvadex.lang.pack.CounterPack1;
import valvadex.lang.pack.HitMapPack1;
import valvadex.lang.pack.TagCountPack;
import valvadex.lang.service.TxRecord;
import valvadex.lang.value.BlobValue;
import valvadex.logsink.LineLog;

class ServiceTransactionTest {
	/**
	 * Builds a transaction with caller pcode 7 and the given caller oid. Apdex is 2 up to 500 ms,
	 * 1 up to 2000 ms, else 0.
	 */
	static void end(int elapsed, boolean error, int callerOid) {
		TraceContext ctx = new TraceContext();
		ctx.caller_pcode = 7;
		ctx.caller_oid = callerOid;
		TxRecord tx = new TxRecord();
		tx.elapsed = elapsed;
		tx.error = error ? 1 : 0;
		tx.apdex = elapsed <= 500 ? 2 : elapsed <= 2000 ? 1 : 0;
		MeterService.getInstance().add(ctx, tx);
	}

	static CounterPack1 process() {
		CounterPack1 p = new CounterPack1();
		p.collect_interval_ms = 5000;
		new ServiceTransaction().process(p);
		return p;
	}

	@Test
	void packCarriesTheIntervalsTransactions() throws Exception {
		TestConf.load("apdex_t=500");
		// Clears queued packs so that the HitMapPack1 read later belongs to this test.
		TcpRequestMgr.getInstance().que1.clear();
		end(100, false, 0);
		end(1000, false, 11);
		end(3000, true, 0);
		CounterPack1 p = process();
		assertEquals(3, p.service_count);
		assertEquals(1, p.service_error);
		assertEquals(4100, p.service_time_sum);
		assertEquals(1, p.apdex_satisfied);
		assertEquals(1, p.apdex_tolerated);
		assertEquals(3, p.apdex_total);
		// 3 transactions over 5 s give a tps of 0.6; resp_time is 4100 / 3 = 1366 by integer
		// division.
		assertEquals(0.6f, p.tps, 0.001);
		assertEquals(1366, p.resp_time);
		// Callers with oid 0 go to the unknown meter: 100 + 3000 ms with one error. Caller 11 is
		// kept by its oid.
		assertEquals(2, p.txcaller_unknown.count);
		assertEquals(1, p.txcaller_unknown.error);
		assertEquals(3100, p.txcaller_unknown.time);
		assertEquals(1000, p.txcaller_oid_meter.get(11).time);
		int[] hit = TestConf.next(HitMapPack1.class, 1000).hit;
		assertEquals(3, java.util.Arrays.stream(hit).sum());
		// A second run with nothing new counts no services.
		assertEquals(0, process().service_count);
	}

	@Test
	void samplingScalesTheCountsUp() throws Exception {
		TestConf.load("trace_sampling_enabled=true", "trace_sampling_rate=50", "debug_tx_count_enabled=true");
		// Only sampled loops end a transaction, yet the counts are expected scaled to all 100
		// loops of 10 ms each, so tps is 100 / 5 s = 20.
		for (int i = 0; i < 100; i++) {
			if (TraceSamplingManager.getInstance().isSampled()) {
				end(10, i % 2 == 0, 0);
			}
		}
		CounterPack1 p = process();
		assertEquals(100, p.service_count);
		assertEquals(50, p.service_error);
		assertEquals(1000, p.service_time_sum);
		assertEquals(20f, p.tps, 0.001);
		LineLog log = TestConf.next(LineLog.class, 1000, l -> "#AgentDebug".equals(l.category));
		assertEquals("TX_COUNT_NOT_MATCH", log.tags.get("title"));
	}

	@Test
	void stdoutLinesGoOut() throws Exception {
		TestConf.load("logsink_stdout_enabled=true");
		process();
		System.out.println("a line for the collector");
		LineLog log = TestConf.next(LineLog.class, 1000, l -> "a line for the collector".equals(l.content));
		assertEquals("stdout", log.category);
	}

	@Test
	void quantilesOfTheIntervalGoOut() throws Exception {
		TestConf.load("quantile_enabled=true");
		// The first process starts a fresh interval, so the quantile pack holds only the values
		// 1..1000, whose p95 and p98 lie near 950 and 980.
		process();
		for (int i = 1; i <= 1000; i++) {
			end(i, false, 0);
		}
		process();
		TagCountPack q = TestConf.next(TagCountPack.class, 1000);
		assertEquals("app_tx_quantile", q.category);
		assertEquals(950, (Float) q.fields.get("p95"), 10);
		assertEquals(980, (Float) q.fields.get("p98"), 10);
		assertTrue(((BlobValue) q.fields.get("quantile")).value.length > 0);

		TestConf.load("quantile_enabled=true", "quantile_sampling_enabled=true");
		// After switching on quantile_sampling_enabled, a process run comes before MeterService is
		// expected to hold a QuantileSample.
		process();
		assertEquals("valvadex.xtra.quantile.QuantileSample", MeterService.getInstance().quantile.getClass().getName());
		assertTrue(MeterService.getInstance().quantile.isSampling());
	}
}

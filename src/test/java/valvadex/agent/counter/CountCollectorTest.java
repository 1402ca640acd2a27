package valvadex.agent.counter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valvadex.TestConf;
import valvadex.lang.pack.CounterPack1;
import valvadex.util.HashUtil;
import valvadex.util.SysJMX;

class CountCollectorTest {
	@Test
	void packArrivesEachInterval() throws Exception {
		TestConf.load("obj_name=counted");
		CountCollector.getInstance();
		CounterPack1 p = TestConf.next(CounterPack1.class, 12000);
		assertTrue(p.duration > 0);
		assertEquals(SysJMX.getProcessPID(), p.pid);
		assertEquals(HashUtil.hash("counted"), p.oid);
		assertTrue(p.heap_total > 0 && p.thread_count > 0);
	}
}

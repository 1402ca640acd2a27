/*
 * Waits up to 12 s for the periodic CounterPack1. It checks that process and heap details arrive
 * and that the oid is the hash of obj_name. It also checks that both the configured plugin class
 * and the customTask hook run on the pack.
 */
package valvadex.agent.counter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import valvadex.TestConf;
import valvadex.lang.pack.CounterPack1;
import valvadex.util.HashUtil;
import valvadex.util.SysJMX;

class CountCollectorTest {
	/**
	 * Loaded by name through plugin_extra_counter_class.
	 */
	public static class ExtraCounter implements ICounterTask {
		public void process(CounterPack1 p) {
			p.resp90 = 90;
		}
	}

	@Test
	void packArrivesEachInterval() throws Exception {
		TestConf.load("obj_name=counted", "custom_task_enabled=true", "plugin_extra_counter_class=" + ExtraCounter.class.getName());
		CountCollector.getInstance().customTask = p -> p.resp95 = 95;
		CounterPack1 p = TestConf.next(CounterPack1.class, 12000);
		assertTrue(p.duration > 0);
		assertEquals(SysJMX.getProcessPID(), p.pid);
		assertEquals(HashUtil.hash("counted"), p.oid);
		assertTrue(p.heap_total > 0 && p.thread_count > 0);
		assertEquals(90, p.resp90);
		assertEquals(95, p.resp95);
	}
}

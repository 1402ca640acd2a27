package valvadex.agent.counter.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import valvadex.TestConf;
import valvadex.agent.counter.task.pools.JBossConnPool;
import valvadex.agent.trace.ConPool;
import valvadex.lang.pack.CounterPack1;
import valvadex.util.HashUtil;

class ResDBCountTest {
	public static class Pool {
		public int getInUseCount() {
			return 3;
		}

		public int getAvailableCount() {
			return 7;
		}
	}

	@Test
	void jbossPoolCountsReachThePack() throws Exception {
		Pool a = new Pool(), b = new Pool();
		ConPool.add(JBossConnPool.className, a);
		ConPool.add(JBossConnPool.className, b);
		CounterPack1 p = new CounterPack1();
		new ResDBCount().process(p);
		int key = HashUtil.hash("JBossConnPool");
		// Two pools, each with 3 in use and 7 free, give 6 active and 14 idle.
		assertEquals(6, p.db_num_active.get(key));
		assertEquals(14, p.db_num_idle.get(key));

		TestConf.load("jboss_pool_enabled=false");
		p = new CounterPack1();
		new ResDBCount().process(p);
		assertNull(p.db_num_active);
	}
}

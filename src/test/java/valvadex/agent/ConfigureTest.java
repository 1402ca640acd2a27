/*
 * Checks that a configuration file sets agent fields, including static ones in ConfApdex and
 * ConfPool, comma lists and raw values. It also checks that reloading a file without those keys
 * brings them back to their defaults.
 */
package valvadex.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import valvadex.TestConf;
import valvadex.agent.conf.ConfApdex;
import valvadex.agent.conf.ConfPool;

class ConfigureTest {
	@Test
	void fileSetsFieldsAndLeftOutKeysGoBack() throws Exception {
		Configure conf = Configure.getInstance();
		TestConf.load("obj_name=shop-1", "_counter_interval=10000", "quantile_tx_rank=0.5, 0.9", "apdex_t=200",
				"jboss_pool_enabled=false", "app_context_path_set=shop@/shop, /api", "param_mask_keys=Cookie");
		assertEquals("shop-1", conf.obj_name);
		assertEquals(10000, conf._counter_interval);
		assertArrayEquals(new double[] { 0.5, 0.9 }, conf.quantile_tx_rank);
		assertEquals(200, ConfApdex.apdex_t);
		assertEquals(false, ConfPool.jboss_pool_enabled);
		assertEquals(Arrays.asList("shop", "/api"), Arrays.asList(conf.app_context_path_set.getArray()));
		assertEquals("Cookie", conf.getValue("param_mask_keys", ""));

		// Only obj_name is kept, so the counter interval returns to 5000, apdex_t to 500 and the
		// context path set empties.
		TestConf.load("obj_name=shop-2");
		assertEquals("shop-2", conf.obj_name);
		assertEquals(5000, conf._counter_interval);
		assertEquals(500, ConfApdex.apdex_t);
		assertEquals(0, conf.app_context_path_set.size());
	}
}

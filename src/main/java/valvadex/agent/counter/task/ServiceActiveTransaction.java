/*
 * Counts the running transactions on each counter pass. Each active context is put in an age class
 * and counted into the pack, and by caller into fresh maps that then replace MeterActiveX's
 * fields. When app contexts are on, the collector is updated before the pass, told each
 * transaction's class, and triggered with the pack time afterwards.
 */
package valvadex.agent.counter.task;

import valvadex.agent.Configure;
import valvadex.agent.context.AppCtxStatCollector;
import valvadex.agent.counter.ICounterTask;
import valvadex.agent.counter.meter.MeterActiveX;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceMain;
import valvadex.lang.PKIND;
import valvadex.lang.POID;
import valvadex.lang.pack.CounterPack1;
import valvadex.lang.ref.INT;
import valvadex.util.IntIntMap;
import valvadex.util.LinkedMap;

/** Samples the active transactions by age: under 3 s, under 8 s, 8 s and more. */
public class ServiceActiveTransaction implements ICounterTask {
	Configure conf = Configure.getInstance();

	public void process(CounterPack1 p) {
		// Read once so the whole pass follows one setting.
		boolean appCtx = conf.app_context_enabled;
		if (appCtx) {
			AppCtxStatCollector.update();
		}
		IntIntMap byOid = new IntIntMap();
		LinkedMap<PKIND, INT> byGroup = new LinkedMap<PKIND, INT>();
		LinkedMap<POID, INT> byPoid = new LinkedMap<POID, INT>();
		int unknown = 0;
		long now = System.currentTimeMillis();
		for (TraceContext ctx : TraceMain.active) {
			long age = now - ctx.startTime;
			// An age of 2999 ms gives class 0, 3000 ms class 1 and 8000 ms class 2.
			int div = age < 3000 ? 0 : age < 8000 ? 1 : 2;
			if (div == 0) {
				p.active_tx_0++;
			} else if (div == 1) {
				p.active_tx_3++;
			} else {
				p.active_tx_8++;
			}
			if (appCtx) {
				AppCtxStatCollector.getInstance().activeTx(ctx.appCtxName, div);
			}
			if (ctx.caller_oid == 0) {
				unknown++;
			} else {
				byOid.add(ctx.caller_oid, 1);
				count(byGroup, new PKIND(ctx.caller_pcode, ctx.caller_okind));
				count(byPoid, new POID(ctx.caller_pcode, ctx.caller_oid));
			}
		}
		if (conf.actx_meter_enabled) {
			MeterActiveX m = MeterActiveX.getInstance();
			m.statByOid = byOid;
			m.statByGroup = byGroup;
			m.statByPoid = byPoid;
			m.unknown = unknown;
		}
		if (appCtx) {
			AppCtxStatCollector.getInstance().trigger(p.time);
		}
	}

	/**
	 * Adds one to the key's counter, creating it at zero the first time the key is seen.
	 */
	private static <K> void count(LinkedMap<K, INT> map, K key) {
		INT n = map.get(key);
		if (n == null) {
			map.put(key, n = new INT());
		}
		n.value++;
	}
}

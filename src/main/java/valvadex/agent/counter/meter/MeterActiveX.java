/*
 * Holds the latest snapshot of active transactions by caller: ServiceActiveTransaction builds new
 * maps on each pass and replaces these fields whole, so a reader holding an old map sees the
 * counts of one pass.
 */
package valvadex.agent.counter.meter;

import valvadex.lang.PKIND;
import valvadex.lang.POID;
import valvadex.lang.ref.INT;
import valvadex.util.IntIntMap;
import valvadex.util.LinkedMap;

/** Active transactions by caller, rebuilt by ServiceActiveTransaction. */
public class MeterActiveX {
	private static MeterActiveX instance;

	public static synchronized MeterActiveX getInstance() {
		if (instance == null) {
			instance = new MeterActiveX();
		}
		return instance;
	}

	public IntIntMap statByOid = new IntIntMap();
	public LinkedMap<PKIND, INT> statByGroup = new LinkedMap<PKIND, INT>();
	public LinkedMap<POID, INT> statByPoid = new LinkedMap<POID, INT>();
	public int unknown;
}

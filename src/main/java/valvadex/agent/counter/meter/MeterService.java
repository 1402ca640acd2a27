/*
 * Collects the transactions that ended: add folds each into the current TxBucket and the quantile
 * and, when caller metering is on, into per-caller buckets. getAndResetBucket hands the interval's
 * bucket to its reader and starts a new one, while resetStat clears the caller statistics
 * separately. Every method holds the instance lock, so an add lands wholly in one bucket.
 */
package valvadex.agent.counter.meter;

import valvadex.agent.Configure;
import valvadex.agent.proxy.IQuantileMain;
import valvadex.agent.proxy.QuantileFactory;
import valvadex.agent.trace.TraceContext;
import valvadex.lang.PKIND;
import valvadex.lang.POID;
import valvadex.lang.service.TxRecord;
import valvadex.util.IntKeyLinkedMap;
import valvadex.util.LinkedMap;

/** The ended transactions of the current interval, in total and by caller. */
public class MeterService {
	private static MeterService instance;

	public static synchronized MeterService getInstance() {
		if (instance == null) {
			instance = new MeterService();
		}
		return instance;
	}

	private TxBucket bucket = new TxBucket();
	public IQuantileMain quantile = QuantileFactory.disableObject;
	/** Started transactions, never reset. */
	public long arrival;
	public IntKeyLinkedMap<BucketSimple> statByOID = new IntKeyLinkedMap<BucketSimple>().setMax(1000);
	public LinkedMap<PKIND, BucketSimple> statByPKIND = new LinkedMap<PKIND, BucketSimple>();
	public LinkedMap<POID, BucketSimple> statByPOID = new LinkedMap<POID, BucketSimple>();
	/** Transactions with no caller. */
	public BucketSimple unknown = new BucketSimple();

	/**
	 * The swap happens under the same lock add holds, so no add touches the returned bucket
	 * afterwards.
	 */
	public synchronized TxBucket getAndResetBucket() {
		TxBucket b = bucket;
		bucket = new TxBucket();
		return b;
	}

	public synchronized void resetStat() {
		statByOID.clear();
		statByPKIND.clear();
		statByPOID.clear();
		unknown = new BucketSimple();
	}

	public synchronized void add(TraceContext ctx, TxRecord tx) {
		bucket.add(tx.elapsed, tx.error != 0, tx.apdex, ctx.dbcTime, ctx.sqlTime, ctx.httpcTime);
		quantile.put(tx.elapsed);
		if (!Configure.getInstance().tx_caller_meter_enabled) {
			return;
		}
		// A caller oid of 0 means no caller is known; such transactions count only in unknown.
		if (ctx.caller_oid == 0) {
			unknown.add(tx);
			return;
		}
		BucketSimple b = statByOID.get(ctx.caller_oid);
		if (b == null) {
			statByOID.put(ctx.caller_oid, b = new BucketSimple());
		}
		b.add(tx);
		// A known caller is counted three times: by oid, by pcode with okind, and by pcode with
		// oid.
		PKIND kind = new PKIND(ctx.caller_pcode, ctx.caller_okind);
		if ((b = statByPKIND.get(kind)) == null) {
			statByPKIND.put(kind, b = new BucketSimple());
		}
		b.add(tx);
		POID poid = new POID(ctx.caller_pcode, ctx.caller_oid);
		if ((b = statByPOID.get(poid)) == null) {
			statByPOID.put(poid, b = new BucketSimple());
		}
		b.add(tx);
	}

	public static class BucketSimple {
		public long timesum;
		public int count;
		public int error;

		/**
		 * Called only from add, under MeterService's lock.
		 */
		void add(TxRecord tx) {
			timesum += tx.elapsed;
			count++;
			if (tx.error != 0) {
				error++;
			}
		}
	}
}

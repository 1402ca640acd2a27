/*
 * Sums the transactions ended in one interval: counts, times, apdex classes and a hit histogram.
 * add and getPack share the instance lock.
 */
package valvadex.agent.counter.meter;

import java.util.concurrent.atomic.AtomicInteger;

import valvadex.lang.pack.HitMapPack1;

/** The transactions ended in one counter interval. */
public class TxBucket {
	/** Width of a hitmap bin in ms; the last bin holds every longer transaction. */
	static final int BIN_MS = 100;

	public AtomicInteger count = new AtomicInteger();
	public long timeSum;
	public int error;
	public int count_satisfied;
	public int count_tolerated;
	public long dbcSum;
	public long sqlSum;
	public long httpcSum;
	public long time_sqr_sum;
	private final int[] hit = new int[120];

	synchronized void add(int elapsed, boolean error, int apdex, long dbc, long sql, long httpc) {
		count.incrementAndGet();
		timeSum += elapsed;
		// Squared in long because 50000 ms squared exceeds the int range.
		time_sqr_sum += (long) elapsed * elapsed;
		// An error is never counted as satisfied or tolerated; apdex values other than 2 and 1
		// fall into neither.
		if (error) {
			this.error++;
		} else if (apdex == 2) {
			count_satisfied++;
		} else if (apdex == 1) {
			count_tolerated++;
		}
		dbcSum += dbc;
		sqlSum += sql;
		httpcSum += httpc;
		// 250 ms goes to bin 2; 15000 ms would be bin 150 and so lands in bin 119.
		hit[Math.min(elapsed / BIN_MS, hit.length - 1)]++;
	}

	public synchronized HitMapPack1 getPack(long time) {
		HitMapPack1 p = new HitMapPack1();
		p.time = time;
		p.hit = hit.clone();
		return p;
	}
}

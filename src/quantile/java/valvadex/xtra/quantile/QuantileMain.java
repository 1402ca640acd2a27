/*
 * Collects int values in a merging t-digest with compression 100 and hands out quantile views of
 * it; put, get and getAndReset hold one lock.
 */
package valvadex.xtra.quantile;

import com.tdunning.math.stats.TDigest;

import valvadex.agent.proxy.IQuantile;
import valvadex.agent.proxy.IQuantileMain;

/** Digests every value put. */
public class QuantileMain implements IQuantileMain {
	private TDigest digest = TDigest.createMergingDigest(100);

	public synchronized void put(int a) {
		digest.add(a);
	}

	public synchronized IQuantile getAndReset() {
		IQuantile q = get();
		digest = TDigest.createMergingDigest(100);
		return q;
	}

	public synchronized IQuantile get() {
		// Null when nothing was added; the view shares this digest, so later puts reach it until
		// getAndReset swaps in a new one.
		return digest.size() == 0 ? null : new Quantile(digest);
	}

	/**
	 * Returns a new collector with its own empty digest.
	 */
	public IQuantileMain create() {
		return new QuantileMain();
	}

	public boolean isSampling() {
		return false;
	}
}

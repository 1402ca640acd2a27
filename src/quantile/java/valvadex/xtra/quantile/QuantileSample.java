/*
 * Keeps a uniform sample of at most 1000 ints under one lock. put fills slots in order, then
 * replaces a random slot with falling odds. get digests only the filled slots, and getAndReset
 * restarts the count so later puts overwrite from slot 0.
 */
package valvadex.xtra.quantile;

import java.util.Random;

import com.tdunning.math.stats.TDigest;

import valvadex.agent.proxy.IQuantile;
import valvadex.agent.proxy.IQuantileMain;

/** Keeps a uniform random sample of the values put and digests that. */
public class QuantileSample implements IQuantileMain {
	private final int[] sample = new int[1000];
	private final Random random = new Random();
	private long seen;

	public synchronized void put(int a) {
		// Once the array is full, x is uniform in 0..seen, so the value at count 1500 is stored
		// with odds 1000/1501.
		long x = seen < sample.length ? seen : (long) (random.nextDouble() * (seen + 1));
		if (x < sample.length) {
			sample[(int) x] = a;
		}
		seen++;
	}

	public synchronized IQuantile getAndReset() {
		IQuantile q = get();
		seen = 0;
		return q;
	}

	public synchronized IQuantile get() {
		if (seen == 0) {
			return null;
		}
		TDigest digest = TDigest.createMergingDigest(100);
		for (int i = 0; i < Math.min(seen, sample.length); i++) {
			digest.add(sample[i]);
		}
		return new Quantile(digest);
	}

	public IQuantileMain create() {
		return new QuantileSample();
	}

	public boolean isSampling() {
		return true;
	}
}

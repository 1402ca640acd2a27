/*
 * Keeps the last 30 tps and response time samples in a ring; pos is the next slot to write, and
 * filled counts stored samples up to 30.
 */
package valvadex.agent.counter.meter;

/** The last tps and response time samples. */
public class MeterTpsResp {
	private final float[] tps = new float[30];
	private final double[] rtime = new double[30];
	private int pos;
	private int filled;

	public synchronized void add(float tps, double rtime) {
		this.tps[pos] = tps;
		this.rtime[pos] = rtime;
		pos = (pos + 1) % this.tps.length;
		filled = Math.min(filled + 1, this.tps.length);
	}

	/** The average of the last n samples. */
	public synchronized Bucket getAvg(int n) {
		Bucket b = new Bucket();
		n = Math.min(n, filled);
		for (int i = 1; i <= n; i++) {
			// Walks back from the newest sample: after 3 adds pos is 3, so getAvg(5) uses n = 3
			// and slots 2, 1, 0; an n of 0 or less returns zeros.
			int x = (pos - i + tps.length) % tps.length;
			b.tps += tps[x];
			b.rtime += rtime[x];
		}
		if (n > 0) {
			b.tps /= n;
			b.rtime /= n;
		}
		return b;
	}

	public static class Bucket {
		public double tps;
		public double rtime;
	}
}

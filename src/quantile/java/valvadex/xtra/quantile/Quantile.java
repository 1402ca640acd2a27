/*
 * Answers quantile queries from a t-digest and encodes it in the digest's small byte form.
 */
package valvadex.xtra.quantile;

import java.nio.ByteBuffer;

import com.tdunning.math.stats.TDigest;

import valvadex.agent.proxy.IQuantile;

class Quantile implements IQuantile {
	private final TDigest digest;

	Quantile(TDigest digest) {
		this.digest = digest;
	}

	public double getQuantile(double p) {
		return digest.quantile(p);
	}

	/**
	 * Gives one result per probability, in the same order.
	 */
	public double[] getQuantiles(double... ps) {
		double[] q = new double[ps.length];
		for (int i = 0; i < ps.length; i++) {
			q[i] = digest.quantile(ps[i]);
		}
		return q;
	}

	public byte[] getBytes() {
		// The buffer is sized by smallByteSize so that the encoding fits in it.
		ByteBuffer buf = ByteBuffer.allocate(digest.smallByteSize());
		digest.asSmallBytes(buf);
		return buf.array();
	}
}

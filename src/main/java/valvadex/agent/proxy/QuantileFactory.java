/*
 * Picks the quantile collector. It loads QuantileSample or QuantileMain from the quantile tracer
 * jar, according to quantile_sampling_enabled. If Java is older than 8, the jar is missing or
 * loading fails, it returns a do-nothing collector instead.
 */
package valvadex.agent.proxy;

import valvadex.agent.Configure;
import valvadex.agent.Logger;
import valvadex.util.SystemUtil;

public class QuantileFactory {
	private static final String QUANTILE = "valvadex.xtra.quantile.QuantileMain";
	private static final String QUANTILE_SAMPLE = "valvadex.xtra.quantile.QuantileSample";
	/**
	 * A public collector that does nothing and returns itself from create. Its isSampling reads
	 * the setting on each call.
	 */
	public static final IQuantileMain disableObject = new IQuantileMain() {
		@Override
		public void put(int time) {
		}

		@Override
		public IQuantile getAndReset() {
			return null;
		}

		@Override
		public IQuantile get() {
			return null;
		}

		@Override
		public IQuantileMain create() {

			return this;
		}

		@Override
		public boolean isSampling() {
			return Configure.getInstance().quantile_sampling_enabled;
		}

	};

	static final IQuantileMain dummy = new IQuantileMain() {
		@Override
		public void put(int time) {
		}

		@Override
		public IQuantile getAndReset() {
			return null;
		}

		@Override
		public IQuantile get() {
			return null;
		}

		@Override
		public IQuantileMain create() {
			return this;
		}

		@Override
		public boolean isSampling() {

			return Configure.getInstance().quantile_sampling_enabled;
		}

	};
	/**
	 * This limits the Java-version warning to the first ten calls.
	 */
	private static int not_supported = 10;

	public static IQuantileMain create(ClassLoader parent) {
		try {

			// requires Java 8 or later.

			if (!SystemUtil.IS_JAVA_OVER8()) {
				if (not_supported > 0) {
					not_supported--;
					Logger.red("Quantile(95%,98%) performance is not supported for Java-" + SystemUtil.JAVA_VERSION);
				}
				return dummy;
			}

			ClassLoader loader = LoaderManager.getQuantileLoader(parent);
			if (loader == null) {
				return dummy;
			}
			Class c = null;
			if(Configure.getInstance().quantile_sampling_enabled) {
				c = Class.forName(QUANTILE_SAMPLE, true, loader);
			}else {
				c = Class.forName(QUANTILE, true, loader);
			}
			// The loaded class is created through its no-argument constructor. If that fails or
			// the cast fails, the catch returns dummy.
			return (IQuantileMain) c.newInstance();
		} catch (Throwable e) {
			Logger.println("quantile", 5, "fail to create " + e);
			return dummy;
		}
	}
}

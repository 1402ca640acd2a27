package valvadex.agent.trace;

import valvadex.agent.conf.ConfTrace;

/** With trace_sampling_enabled, meters trace_sampling_rate percent of the transactions. */
public class TraceSamplingManager {
	private static TraceSamplingManager instance;

	public static synchronized TraceSamplingManager getInstance() {
		if (instance == null) {
			instance = new TraceSamplingManager();
		}
		return instance;
	}

	private long seq;
	private int leftOut;

	public synchronized boolean isSampled() {
		if (!ConfTrace.trace_sampling_enabled || seq++ % 100 < ConfTrace.trace_sampling_rate) {
			return true;
		}
		leftOut++;
		return false;
	}

	/** The transactions left out since the last call. */
	public synchronized int getCountAndReset() {
		int n = leftOut;
		leftOut = 0;
		return n;
	}
}

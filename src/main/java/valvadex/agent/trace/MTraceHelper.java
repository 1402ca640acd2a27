package valvadex.agent.trace;

public class MTraceHelper {
	/** Percent of the transactions that would be marked for multi-server tracing. */
	public static float mtrace_rate = 100;

	public static void updateMtraceAutoRate(float tps) {
		mtrace_rate = tps < 100 ? 100 : 100 * 100 / tps;
	}
}

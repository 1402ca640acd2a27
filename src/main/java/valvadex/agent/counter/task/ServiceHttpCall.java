/*
 * Accumulates outgoing HTTP call counts in statics; process copies and zeroes them under the class
 * lock that add also holds, so no call falls between the read and the reset.
 */
package valvadex.agent.counter.task;

import valvadex.agent.counter.ICounterTask;
import valvadex.lang.pack.CounterPack1;

/** Count, errors and time of the outgoing HTTP calls in the interval. */
public class ServiceHttpCall implements ICounterTask {
	private static int count;
	private static int error;
	private static long time;

	public static synchronized void add(int elapsed, boolean isError) {
		count++;
		time += elapsed;
		if (isError) {
			error++;
		}
	}

	public void process(CounterPack1 p) {
		synchronized (ServiceHttpCall.class) {
			p.httpc_count = count;
			p.httpc_error = error;
			p.httpc_time = time;
			count = error = 0;
			time = 0;
		}
	}
}

/*
 * Reports the live thread count from the thread bean, daemon threads included.
 */
package valvadex.agent.counter.task;

import java.lang.management.ManagementFactory;

import valvadex.agent.counter.ICounterTask;
import valvadex.lang.pack.CounterPack1;

public class ResThreadCount implements ICounterTask {
	public void process(CounterPack1 p) {
		p.thread_count = ManagementFactory.getThreadMXBean().getThreadCount();
	}
}

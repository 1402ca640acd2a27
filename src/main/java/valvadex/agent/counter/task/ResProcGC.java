/*
 * Sums count and time over all collectors and reports the change since the previous call, so
 * counts of 10 then 14 give 4; the first call reports the totals since start.
 */
package valvadex.agent.counter.task;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

import valvadex.agent.counter.ICounterTask;
import valvadex.lang.pack.CounterPack1;

/** GC count and time in the interval. */
public class ResProcGC implements ICounterTask {
	private long lastCount;
	private long lastTime;

	public void process(CounterPack1 p) {
		long count = 0, time = 0;
		for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
			count += gc.getCollectionCount();
			time += gc.getCollectionTime();
		}
		p.gc_count = (int) (count - lastCount);
		p.gc_time = time - lastTime;
		lastCount = count;
		lastTime = time;
	}
}

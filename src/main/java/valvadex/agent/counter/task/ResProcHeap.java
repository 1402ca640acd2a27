/*
 * Used heap is total minus free: 512 MB total with 200 MB free gives 312 MB.
 */
package valvadex.agent.counter.task;

import valvadex.agent.counter.ICounterTask;
import valvadex.lang.pack.CounterPack1;

/** Heap used and total, in bytes. */
public class ResProcHeap implements ICounterTask {
	public void process(CounterPack1 p) {
		Runtime rt = Runtime.getRuntime();
		p.heap_total = rt.totalMemory();
		p.heap_use = p.heap_total - rt.freeMemory();
	}
}

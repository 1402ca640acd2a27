/*
 * Gathers active and idle connection counts from each pool source into two shared maps; the pack
 * gets the maps only when some active entry was found, and otherwise its fields stay as they were.
 */
package valvadex.agent.counter.task;

import valvadex.agent.counter.ICounterTask;
import valvadex.agent.counter.task.pools.IConnPoolObject;
import valvadex.agent.counter.task.pools.JBossConnPool;
import valvadex.lang.pack.CounterPack1;
import valvadex.util.IntIntMap;

/** Active and idle connections of the known connection pools. */
public class ResDBCount implements ICounterTask {
	private final IConnPoolObject[] pools = { new JBossConnPool() };

	public void process(CounterPack1 p) {
		IntIntMap active = new IntIntMap();
		IntIntMap idle = new IntIntMap();
		for (IConnPoolObject pool : pools) {
			pool.process(active, idle);
		}
		if (active.size() > 0) {
			p.db_num_active = active;
			p.db_num_idle = idle;
		}
	}
}

/*
 * A pool source that adds its connection counts into the active and idle maps it is given.
 */
package valvadex.agent.counter.task.pools;

import valvadex.util.IntIntMap;

public interface IConnPoolObject {
	String id();

	boolean process(IntIntMap active, IntIntMap idle);
}

package valvadex.agent.counter.task.pools;

public class PoolObjectReflect {
	/** Calls a no-argument int method of the pool. */
	public static int getInt(Object pool, String method) throws Exception {
		return ((Number) pool.getClass().getMethod(method).invoke(pool)).intValue();
	}
}

/*
 * Adds up the in-use and available connection counts of each tracked JBoss pool object that is
 * still reachable, reading them by reflection through getInUseCount and getAvailableCount. It
 * returns false when the pool setting is off or when anything throws.
 */
package valvadex.agent.counter.task.pools;

import java.lang.ref.WeakReference;
import java.util.Enumeration;

import valvadex.agent.Logger;
import valvadex.agent.conf.ConfPool;
import valvadex.agent.data.DataTextAgent;
import valvadex.agent.trace.ConPool;
import valvadex.util.HashUtil;
import valvadex.util.IntIntMap;

public class JBossConnPool implements IConnPoolObject {

	public static String className = "JBossConnPool";

	static int classNameHash = HashUtil.hash(className);

	public String id() {
		return className;
	}

	public boolean process(IntIntMap db_num_active, IntIntMap db_num_idle) {
		if (!ConfPool.jboss_pool_enabled) {
			return false;
		}
		try {
			Enumeration<WeakReference<Object>> poolEnum = ConPool.getObjectEnum(className);
			while (poolEnum.hasMoreElements()) {
				Object pool = poolEnum.nextElement().get();
				// The pool is held through a weak reference, so a pool that has been garbage
				// collected shows up as null and is skipped.
				if (pool == null) {
					continue;
				}

				DataTextAgent.dbc(classNameHash, className);

				int act = PoolObjectReflect.getInt(pool, "getInUseCount");
				int idle = PoolObjectReflect.getInt(pool, "getAvailableCount");
				// Every pool is stored under the same key, classNameHash, so the counts from
				// several pools go into one entry.
				db_num_active.add(classNameHash, act);
				db_num_idle.add(classNameHash, idle);
			}
			return true;
		} catch (Throwable t) {
			if (Logger.checkOk("JBossConnPool", 10)) {
				if (argsErrCnt > 0) {
					argsErrCnt--;
				}
				Logger.println("JBossConnPool", 60 * 60 * 1000, t + ",hotfix: jboss_pool_enabled=false");
			}
			return false;
		}
	}

	private static int argsErrCnt = 10;

}

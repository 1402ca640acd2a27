/*
 * Counts the logins seen in the last five minutes. add stamps each login with the current time,
 * and a repeat refreshes its stamp. process drops stamps older than 300000 ms, then counts the
 * rest, so a login seen once at t is out of the count at t+6 min.
 */
package valvadex.agent.counter.task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import valvadex.agent.counter.ICounterTask;
import valvadex.lang.pack.CounterPack1;

/** The distinct logins seen in the last 5 minutes. */
public class RealtimeUser implements ICounterTask {
	private static final Map<String, Long> lastSeen = new HashMap<String, Long>();

	public static synchronized void add(String login) {
		if (login != null) {
			lastSeen.put(login, System.currentTimeMillis());
		}
	}

	public void process(CounterPack1 p) {
		long oldest = System.currentTimeMillis() - 5 * 60 * 1000L;
		synchronized (RealtimeUser.class) {
			for (Iterator<Long> it = lastSeen.values().iterator(); it.hasNext();) {
				if (it.next() < oldest) {
					it.remove();
				}
			}
			p.realtime_user = lastSeen.size();
		}
	}
}

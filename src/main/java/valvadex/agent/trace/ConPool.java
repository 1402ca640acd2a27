package valvadex.agent.trace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Connection pool objects by name, weakly held. */
public class ConPool {
	private static final Map<String, List<WeakReference<Object>>> pools = new HashMap<String, List<WeakReference<Object>>>();

	public static synchronized void add(String name, Object pool) {
		List<WeakReference<Object>> list = pools.get(name);
		if (list == null) {
			pools.put(name, list = new ArrayList<WeakReference<Object>>());
		}
		list.add(new WeakReference<Object>(pool));
	}

	public static synchronized Enumeration<WeakReference<Object>> getObjectEnum(String name) {
		List<WeakReference<Object>> list = pools.get(name);
		return Collections.enumeration(list == null ? new ArrayList<WeakReference<Object>>() : new ArrayList<WeakReference<Object>>(list));
	}
}

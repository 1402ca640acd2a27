package valvadex.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps insertion order; past max the oldest entry is dropped. get and put are safe across threads. */
public class IntKeyLinkedMap<V> extends LinkedHashMap<Integer, V> {
	private int max = Integer.MAX_VALUE;

	public IntKeyLinkedMap<V> setMax(int max) {
		this.max = max;
		return this;
	}

	public synchronized V get(Object key) {
		return super.get(key);
	}

	public synchronized V put(Integer key, V value) {
		return super.put(key, value);
	}

	protected boolean removeEldestEntry(Map.Entry<Integer, V> eldest) {
		return size() > max;
	}

	public IntEnumer keys() {
		return new IntEnumer(keySet());
	}
}

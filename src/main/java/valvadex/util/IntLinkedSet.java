package valvadex.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps insertion order; past max the oldest value is dropped. */
public class IntLinkedSet extends LinkedHashMap<Integer, Boolean> {
	private int max = Integer.MAX_VALUE;

	public IntLinkedSet(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}

	public IntLinkedSet setMax(int max) {
		this.max = max;
		return this;
	}

	protected boolean removeEldestEntry(Map.Entry<Integer, Boolean> eldest) {
		return size() > max;
	}

	public synchronized boolean contains(int value) {
		return containsKey(value);
	}

	public synchronized void put(int value) {
		put(value, Boolean.TRUE);
	}
}

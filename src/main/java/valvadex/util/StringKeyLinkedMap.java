package valvadex.util;

import java.util.LinkedHashMap;

public class StringKeyLinkedMap<V> extends LinkedHashMap<String, V> {
	public StringKeyLinkedMap(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}

	/** The value that intern puts for a key seen for the first time. */
	protected V create(String key) {
		return null;
	}

	public synchronized V intern(String key) {
		V v = get(key);
		if (v == null) {
			v = create(key);
			put(key, v);
		}
		return v;
	}
}

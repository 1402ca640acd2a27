package valvadex.util;

import java.util.LinkedHashMap;

public class IntIntMap extends LinkedHashMap<Integer, Integer> {
	public int get(int key) {
		Integer v = super.get(key);
		return v == null ? 0 : v;
	}

	public void add(int key, int value) {
		put(key, get(key) + value);
	}

	public IntEnumer keys() {
		return new IntEnumer(keySet());
	}
}

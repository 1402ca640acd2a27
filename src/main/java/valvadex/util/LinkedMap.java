package valvadex.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

public class LinkedMap<K, V> extends LinkedHashMap<K, V> {
	public Enumeration<K> keys() {
		return Collections.enumeration(new ArrayList<K>(keySet()));
	}
}

package valvadex.util;

import java.util.LinkedHashSet;

public class StringSet extends LinkedHashSet<String> {
	public void put(String s) {
		add(s);
	}

	public String[] getArray() {
		return toArray(new String[size()]);
	}
}

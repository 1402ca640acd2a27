package valvadex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class IntEnumer {
	private final Iterator<Integer> it;

	public IntEnumer(Collection<Integer> keys) {
		it = new ArrayList<Integer>(keys).iterator();
	}

	public boolean hasMoreElements() {
		return it.hasNext();
	}

	public int nextInt() {
		return it.next();
	}
}

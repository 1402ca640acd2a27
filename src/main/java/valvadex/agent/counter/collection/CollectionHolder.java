package valvadex.agent.counter.collection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Weakly held collections. */
public class CollectionHolder {
	static final List<WeakReference<Object>> list = new ArrayList<WeakReference<Object>>();

	/** Drops the entries whose collection was collected. */
	public static synchronized void gc() {
		for (Iterator<WeakReference<Object>> it = list.iterator(); it.hasNext();) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
	}
}

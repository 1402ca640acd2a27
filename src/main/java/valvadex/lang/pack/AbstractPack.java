package valvadex.lang.pack;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/** A unit of data sent to the collector; its text form is one line. */
public abstract class AbstractPack {
	/** The class name and every public field, e.g. "TextPack xtype=dbc hash=12 text=pool". */
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		for (Field f : getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				Object v = f.get(this);
				sb.append(' ').append(f.getName()).append('=').append(v instanceof int[] ? Arrays.toString((int[]) v) : v);
			} catch (IllegalAccessException e) {
			}
		}
		return sb.toString().replace('\n', ' ');
	}
}

package valvadex.agent.trace.exception;

import java.util.HashSet;
import java.util.Set;

import valvadex.agent.Logger;

/** Logs an exception class once an interval. */
public class ExceptionAlert {
	private static final Set<String> logged = new HashSet<String>();

	public static synchronized void alert(Throwable t) {
		if (logged.add(t.getClass().getName())) {
			Logger.println("Exception", t);
		}
	}

	public static synchronized void resetIgnoreRecord() {
		logged.clear();
	}
}

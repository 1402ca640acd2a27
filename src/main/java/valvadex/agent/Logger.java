/*
 * Prints agent messages to standard output with a timestamp and an id tag; the overloads taking
 * sec go through checkOk, which limits how often each id prints.
 */
package valvadex.agent;

import java.util.HashMap;
import java.util.Map;

import valvadex.util.AnsiPrint;
import valvadex.util.DateUtil;

/** One line on stdout with the time and an id; the sec forms print an id at most once in sec seconds. */
public class Logger {
	private static final Map<String, Long> lastPrint = new HashMap<String, Long>();

	public static void println(String msg) {
		System.out.println(DateUtil.timestamp(System.currentTimeMillis()) + " [valvadex] " + msg);
	}

	public static void println(String id, String msg) {
		println("[" + id + "] " + msg);
	}

	public static void println(String id, Throwable t) {
		println(id, t.toString());
	}

	public static void println(String id, int sec, Throwable t) {
		if (checkOk(id, sec)) {
			println(id, t);
		}
	}

	public static void println(String id, int sec, String msg) {
		if (checkOk(id, sec)) {
			println(id, msg);
		}
	}

	public static void green(String msg) {
		println(AnsiPrint.green(msg));
	}

	public static void red(String msg) {
		println(AnsiPrint.red(msg));
	}

	/**
	 * Allows a message when the id has not printed in the last sec seconds and records now; a
	 * refused call keeps the old time. With sec 60 and a print at t, a call at t+30 s is refused
	 * and one at t+60 s passes; sec*1000L keeps the product in long.
	 */
	public static synchronized boolean checkOk(String id, int sec) {
		long now = System.currentTimeMillis();
		Long last = lastPrint.get(id);
		if (last != null && now < last + sec * 1000L) {
			return false;
		}
		lastPrint.put(id, now);
		return true;
	}
}

package valvadex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	private static volatile long serverDelta;

	public static long nanoToMillis() {
		return System.nanoTime() / 1000000L;
	}

	/** Local time corrected by the collector's clock. */
	public static long currentTime() {
		return System.currentTimeMillis() + serverDelta;
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static long getServerDelta() {
		return serverDelta;
	}

	public static void setServerTime(long serverTime) {
		serverDelta = serverTime - System.currentTimeMillis();
	}

	public static String timestamp(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
	}
}

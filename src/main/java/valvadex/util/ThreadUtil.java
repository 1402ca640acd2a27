/*
 * Sleeps without throwing, and an interrupt just ends the sleep early.
 */
package valvadex.util;

public class ThreadUtil {
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}

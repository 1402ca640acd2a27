/*
 * Sends a dbc text pack only the first time its hash is seen; the check runs under the lock, and
 * the send runs outside it.
 */
package valvadex.agent.data;

import valvadex.lang.pack.TextPack;
import valvadex.util.IntSet;

/** Sends the text of a hash once. */
public class DataTextAgent {
	private static final IntSet sent = new IntSet();

	public static void dbc(int hash, String text) {
		synchronized (sent) {
			if (!sent.add(hash)) {
				return;
			}
		}
		DataPackSender.send(new TextPack("dbc", hash, text));
	}
}

/*
 * Holds the queue of up to 1000 packs between the senders and TcpSession. When the queue is full,
 * DataPackSender counts the refused pack in sendDropped1, and logSelf copies the queue size and
 * the drop count into a counter pack.
 */
package valvadex.agent.net;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import valvadex.lang.pack.AbstractPack;
import valvadex.lang.pack.CounterPack1;

/** The packs waiting for TcpSession. */
public class TcpRequestMgr {
	private static TcpRequestMgr instance;

	public static synchronized TcpRequestMgr getInstance() {
		if (instance == null) {
			instance = new TcpRequestMgr();
		}
		return instance;
	}

	public final BlockingQueue<AbstractPack> que1 = new ArrayBlockingQueue<AbstractPack>(1000);
	/** Packs dropped because the queue was full. */
	public int sendDropped1;

	public int getSizeQue1() {
		return que1.size();
	}

	public void logSelf(CounterPack1 p) {
		p.que_size = que1.size();
		p.que_dropped = sendDropped1;
	}
}

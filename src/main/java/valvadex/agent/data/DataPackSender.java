package valvadex.agent.data;

import valvadex.agent.net.TcpRequestMgr;
import valvadex.lang.pack.AbstractPack;
import valvadex.lang.pack.CounterPack1;

/** Hands packs to the queue that TcpSession writes to the collector. */
public class DataPackSender {
	public static void send(AbstractPack p) {
		TcpRequestMgr mgr = TcpRequestMgr.getInstance();
		if (!mgr.que1.offer(p)) {
			mgr.sendDropped1++;
		} else if (p instanceof CounterPack1) {
			CounterPack1.TRACE_WAITING_PACK_COUNT++;
		}
	}

	public static void sendHitMap(AbstractPack p) {
		send(p);
	}
}

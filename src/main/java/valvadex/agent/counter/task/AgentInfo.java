package valvadex.agent.counter.task;

import valvadex.agent.counter.ICounterTask;
import valvadex.agent.trace.TraceContext;
import valvadex.lang.POID;
import valvadex.lang.pack.CounterPack1;

/** The pack's pcode and oid, from this agent's POID. */
public class AgentInfo implements ICounterTask {
	public void process(CounterPack1 p) {
		POID poid = TraceContext.poid;
		p.pcode = poid.pcode;
		p.oid = poid.oid;
	}
}

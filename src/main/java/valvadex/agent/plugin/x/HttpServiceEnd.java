package valvadex.agent.plugin.x;

import valvadex.agent.Logger;
import valvadex.agent.plugin.WrContext;
import valvadex.agent.plugin.WrRequest;
import valvadex.agent.plugin.WrResponse;

/** A plugin run at the end of each HTTP transaction, before it is recorded. */
public abstract class HttpServiceEnd {
	public abstract void process(WrContext $ctx, WrRequest $req, WrResponse $res);

	public void log(Object o) {
		Logger.println("HttpServiceEnd", String.valueOf(o));
	}
}

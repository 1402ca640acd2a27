package valvadex.agent.plugin;

import valvadex.agent.trace.TraceContext;
import valvadex.util.HashUtil;

/** What a plugin sees of a transaction. */
public class WrContext {
	private final TraceContext ctx;

	public WrContext(TraceContext ctx) {
		this.ctx = ctx;
	}

	public TraceContext inner() {
		return ctx;
	}

	public void profile(String line) {
		ctx.profile.add(line);
	}

	public void login(String login) {
		ctx.login = login;
	}

	public String service() {
		return ctx.service_name;
	}

	public void service(String name) {
		ctx.service_name = name;
		ctx.service_hash = HashUtil.hash(name);
	}

	public boolean isError() {
		return ctx.error != null;
	}
}

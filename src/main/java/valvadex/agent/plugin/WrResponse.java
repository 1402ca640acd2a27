package valvadex.agent.plugin;

/** What a plugin sees of the HTTP response. */
public class WrResponse {
	final Object res;

	public WrResponse(Object res) {
		this.res = res;
	}
}

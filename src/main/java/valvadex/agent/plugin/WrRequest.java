package valvadex.agent.plugin;

import java.util.Arrays;

import valvadex.agent.Logger;
import valvadex.agent.ParamSecurity;

/** What a plugin sees of the HTTP request. */
public class WrRequest {
	private final Object req;

	public WrRequest(Object req) {
		this.req = req;
	}

	/** The header's value, **** for a name in param_mask_keys. */
	public String getHeader(String name) {
		String value = (String) call("getHeader", name);
		return value != null && ParamSecurity.param_mask_keys.contains(name.toLowerCase()) ? "****" : value;
	}

	public String getQueryString() {
		return (String) call("getQueryString");
	}

	private Object call(String method, String... args) {
		try {
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			return req.getClass().getMethod(method, types).invoke(req, (Object[]) args);
		} catch (Exception e) {
			Logger.println("WrRequest", 60, e);
			return null;
		}
	}
}

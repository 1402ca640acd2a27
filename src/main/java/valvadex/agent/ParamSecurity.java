package valvadex.agent;

import valvadex.util.StringSet;
import valvadex.util.StringUtil;

/** Header names, lower case, whose values the plugins see as ****. */
public class ParamSecurity {
	public static StringSet param_mask_keys = new StringSet();

	public static void reload() {
		StringSet keys = new StringSet();
		for (String k : StringUtil.tokenizer(Configure.getInstance().getValue("param_mask_keys", ""), ",")) {
			keys.put(k.trim().toLowerCase());
		}
		param_mask_keys = keys;
	}
}

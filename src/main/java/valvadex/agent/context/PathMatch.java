/*
 * Maps a URL to a context name by exact lookup in a table built from the comma-separated
 * app_context_path_set setting. In an entry "a@b", b is the URL key and a the name; an entry
 * without "@" maps the URL to itself.
 */
package valvadex.agent.context;

import java.util.HashMap;

import valvadex.agent.Configure;
import valvadex.util.HashUtil;
import valvadex.util.StringUtil;

public class PathMatch implements IContextPath {

	static Configure conf = Configure.getInstance();

	HashMap<String, String> map = new HashMap<String, String>();
	int confHash = 0;

	@Override
	public void update() {
		String val = conf.getValue("app_context_path_set", "");
		int confHashNew = HashUtil.hash(val);
		// Rebuilds only when the setting's hash changes. The new map is assigned whole, so path
		// never sees a partly filled table, and entries that split into neither one nor two parts
		// are skipped.
		if (confHash != confHashNew) {
			confHash = confHashNew;
			try {
				HashMap<String, String> out = new HashMap<String, String>();
				String[] lst = StringUtil.tokenizer(val, ",");
				for (int i = 0; i < lst.length; i++) {
					String[] item = StringUtil.divKeyValueTrim(lst[i], "@");
					switch (item.length) {
					case 1:
						out.put(item[0], item[0]);
						break;
					case 2:
						out.put(item[1], item[0]);
						break;
					}
				}
				map = out;
			} catch (Throwable e) {
			}

		}
	}

	@Override
	public String path(int hash, String url) {
		return map.get(url);
	}

	public String name() {
		return "match";
	}
}

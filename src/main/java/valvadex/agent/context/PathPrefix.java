/*
 * Maps a URL to the name of the first configured entry whose URL is a prefix of it. Hits and
 * misses are cached by the caller-supplied hash. update parses app_context_path_set into an
 * ordered array and, whenever the setting changes, empties both caches.
 */
package valvadex.agent.context;

import java.util.ArrayList;
import java.util.List;

import valvadex.agent.Configure;
import valvadex.util.HashUtil;
import valvadex.util.IntKeyLinkedMap;
import valvadex.util.IntLinkedSet;
import valvadex.util.StringUtil;

public class PathPrefix implements IContextPath {
	
	static Configure conf = Configure.getInstance();

	NameAndUrl[] list = new NameAndUrl[0];
	int confHash = 0;

	@Override
	public void update() {
		String val = conf.getValue("app_context_path_set", "");
		int confHashNew = HashUtil.hash(val);
		if (confHash != confHashNew) {
			confHash = confHashNew;
			try {
				List<NameAndUrl> out = new ArrayList<NameAndUrl>();
				String[] lst = StringUtil.tokenizer(val, ",");
				for (int i = 0; i < lst.length; i++) {
					String[] item = StringUtil.divKeyValueTrim(lst[i], "@");
					switch (item.length) {
					case 1:
						out.add(new NameAndUrl(item[0], item[0]));
						break;
					case 2:
						// The part before "@" is the name and the part after is the URL prefix; a
						// lone part serves as both.
						out.add(new NameAndUrl(item[0], item[1]));
						break;
					}
				}
				list = out.toArray(new NameAndUrl[out.size()]);
			} catch (Throwable e) {
			}

			// Cleared so results computed from the previous list are not served again.
			noNeedSet.clear();
			parsedSet.clear();
		}
	}

	/**
	 * Static, so the caches are shared by every PathPrefix instance; each is capped at 10000
	 * entries.
	 */
	private static IntLinkedSet noNeedSet = new IntLinkedSet(1025, 1.0f)
			.setMax(10000);
	private static IntKeyLinkedMap<String> parsedSet = new IntKeyLinkedMap<String>()
			.setMax(10000);

	@Override
	public String path(int hash, String url) {
		// Caches are keyed by the hash alone, so URLs sharing a hash share a result; misses are
		// checked first, then hits, then the list.
		if (noNeedSet.contains(hash)) {
			return null;
		}
		String newUrl = parsedSet.get(hash);
		if (newUrl != null) {
			return newUrl;
		}

		// Local copy keeps the loop on one array even if update swaps the field meanwhile; the
		// first match in configuration order wins, e.g. entries "/api" then "/api/v2" send
		// "/api/v2/x" to "/api".
		NameAndUrl[] tmp = list;
		for (int i = 0; i < tmp.length; i++) {
			if (url.startsWith(tmp[i].url)) {
				parsedSet.put(hash, tmp[i].name);
				return tmp[i].name;
			}
		}
		noNeedSet.put(hash);
		return null;
	}

	public String name() {
		return "prefix";
	}
}

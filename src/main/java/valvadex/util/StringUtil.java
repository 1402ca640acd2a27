package valvadex.util;

import java.util.StringTokenizer;

public class StringUtil {
	public static String[] tokenizer(String s, String delim) {
		StringTokenizer st = new StringTokenizer(s, delim);
		String[] out = new String[st.countTokens()];
		for (int i = 0; i < out.length; i++) {
			out[i] = st.nextToken();
		}
		return out;
	}

	/** Splits at the first delimiter: "k:v" gives [k, v], a text without it gives [text]. */
	public static String[] divKeyValue(String s, String delim) {
		int x = s.indexOf(delim);
		return x < 0 ? new String[] { s } : new String[] { s.substring(0, x), s.substring(x + delim.length()) };
	}

	public static String[] divKeyValueTrim(String s, String delim) {
		String[] kv = divKeyValue(s, delim);
		for (int i = 0; i < kv.length; i++) {
			kv[i] = kv[i].trim();
		}
		return kv;
	}

	public static String trimToEmpty(String s) {
		return s == null ? "" : s.trim();
	}
}

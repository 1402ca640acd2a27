package valvadex.lang.slog;

import valvadex.util.AnsiPrint;

/** Builds a log line of k=v pairs. */
public class SLog {
	private final StringBuilder sb = new StringBuilder();

	public static SLog n(String key, Object value) {
		return new SLog().a(key, value);
	}

	public SLog a(Object... kv) {
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(kv[i]).append('=').append(kv[i + 1]);
		}
		return this;
	}

	public SLog red(String key, Object value) {
		return a(key, AnsiPrint.red(value));
	}

	public SLog green(String key, Object value) {
		return a(key, AnsiPrint.green(value));
	}

	public String red() {
		return AnsiPrint.red(sb);
	}

	public String str() {
		return sb.toString();
	}
}

package valvadex.util;

public class AnsiPrint {
	public static String red(Object s) {
		return "\u001b[31m" + s + "\u001b[0m";
	}

	public static String green(Object s) {
		return "\u001b[32m" + s + "\u001b[0m";
	}
}

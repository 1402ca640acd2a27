package valvadex.util;

public class ArrayUtil {
	public static int len(byte[] b) {
		return b == null ? 0 : b.length;
	}
}

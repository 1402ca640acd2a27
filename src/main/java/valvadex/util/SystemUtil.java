/*
 * Reads the Java version and OS name once at class load, and sets the OS flags by substring of the
 * lower-cased name.
 */
package valvadex.util;

public class SystemUtil {
	public static final String JAVA_VERSION = System.getProperty("java.version");
	private static final String OS = System.getProperty("os.name").toLowerCase();
	public static final boolean IS_HP_UX = OS.contains("hp-ux");
	public static final boolean IS_MAC_OSX = OS.contains("mac");
	public static final boolean IS_WINDOWS = OS.contains("windows");
	// "1.8.0_x" gives 8, "17.0.1" gives 17.
	private static final int MAJOR = JAVA_VERSION.startsWith("1.") ? JAVA_VERSION.charAt(2) - '0'
			: Integer.parseInt(JAVA_VERSION.split("[.+-]")[0]);

	public static boolean IS_JAVA_OVER8() {
		return MAJOR >= 8;
	}

	/**
	 * True on Java 9 and later, because "1.x" names are read from their second number.
	 */
	public static boolean IS_JAVA_OVER9() {
		return MAJOR >= 9;
	}
}

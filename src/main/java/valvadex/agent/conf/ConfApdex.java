package valvadex.agent.conf;

public class ConfApdex {
	/** ms: satisfied up to T, tolerated up to 4T. */
	public static int apdex_t = 500;
	public static boolean debug_apdex_enabled = false;
}

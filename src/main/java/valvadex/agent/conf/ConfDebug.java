/*
 * Static debug switches and values that Configure sets from keys of the same names.
 */
package valvadex.agent.conf;

public class ConfDebug {
	public static boolean debug_counterpack_enabled = false;
	public static int debug_counterpack_factor = 3;
	public static long debug_counterpack_recvtime = 30000;
	public static boolean debug_tx_count_enabled = false;
}

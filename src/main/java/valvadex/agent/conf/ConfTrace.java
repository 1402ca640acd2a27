/*
 * Static trace sampling and base time settings that Configure sets from keys of the same names.
 */
package valvadex.agent.conf;

public class ConfTrace {
	public static boolean trace_sampling_enabled = false;
	/** percent */
	public static int trace_sampling_rate = 100;
	public static boolean debug_trace_sampling = false;
	public static boolean auto_trace_basetime = false;
	public static int trace_basetime = 0;
}

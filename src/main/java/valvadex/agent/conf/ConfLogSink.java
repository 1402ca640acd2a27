/*
 * Static log sink switches that Configure sets from keys of the same names.
 */
package valvadex.agent.conf;

public class ConfLogSink {
	public static boolean logsink_stdout_enabled = false;
	public static boolean logsink_stderr_enabled = false;
}

/*
 * Static active stack settings that Configure sets from keys of the same names.
 */
package valvadex.agent.conf;

public class ConfActiveStack {
	public static boolean auto_active_stack_count = false;
	public static int active_stack_count = 50;
}

/*
 * A static switch that Configure sets from the key of the same name.
 */
package valvadex.agent.conf;

public class ConfPool {
	public static boolean jboss_pool_enabled = true;
}

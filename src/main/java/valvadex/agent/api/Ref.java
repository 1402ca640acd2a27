package valvadex.agent.api;

/** Static slots where a plugin keeps state between calls. */
public class Ref {
	public static Object o;
	public static int i;
}

package valvadex.agent;

/** For an agent in a container: the environment variable VALVADEX_OBJ_NAME names it. */
public class ContainerConf {
	public static void load() {
		String name = System.getenv("VALVADEX_OBJ_NAME");
		if (name != null) {
			Configure.getInstance().obj_name = name;
		}
	}
}

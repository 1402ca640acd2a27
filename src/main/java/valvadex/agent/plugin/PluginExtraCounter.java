package valvadex.agent.plugin;

import valvadex.agent.Configure;
import valvadex.agent.Logger;
import valvadex.agent.counter.ICounterTask;
import valvadex.lang.pack.CounterPack1;

/** Runs the counter task named by plugin_extra_counter_class, loaded once. */
public class PluginExtraCounter {
	private static ICounterTask task;
	private static boolean loaded;

	public static void process(CounterPack1 p) {
		if (!loaded) {
			loaded = true;
			String name = Configure.getInstance().plugin_extra_counter_class;
			try {
				task = name.length() == 0 ? null : (ICounterTask) Class.forName(name).newInstance();
			} catch (Throwable t) {
				Logger.println("PluginExtraCounter", t);
			}
		}
		if (task != null) {
			task.process(p);
		}
	}
}

package valvadex.perfx;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PerfXExecutor {
	public static ExecutorService executor;

	/** Starts, once, the daemon executor that runs perfx jobs. */
	public static synchronized void start() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "PerfXExecutor");
					t.setDaemon(true);
					return t;
				}
			});
		}
	}
}

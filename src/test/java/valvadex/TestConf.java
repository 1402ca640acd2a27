package valvadex;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import valvadex.agent.Configure;
import valvadex.agent.net.TcpRequestMgr;
import valvadex.lang.pack.AbstractPack;

/** Writes the configuration file the tests run with and loads it. */
public class TestConf {
	private static long stamp = System.currentTimeMillis();

	public static void load(String... lines) throws Exception {
		File f = new File(System.getProperty("valvadex.config"));
		Files.write(f.toPath(), String.join("\n", lines).getBytes());
		f.setLastModified(stamp += 1000);
		Configure.getInstance().reload();
	}

	/** The next queued pack of the given class, skipping the others. */
	public static <T extends AbstractPack> T next(Class<T> type, long timeoutMs) throws InterruptedException {
		return next(type, timeoutMs, p -> true);
	}

	/** The next queued pack of the given class that matches, skipping the others. */
	public static <T extends AbstractPack> T next(Class<T> type, long timeoutMs, Predicate<T> match) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			AbstractPack p = TcpRequestMgr.getInstance().que1.poll(100, TimeUnit.MILLISECONDS);
			if (type.isInstance(p) && match.test(type.cast(p))) {
				return type.cast(p);
			}
		}
		return null;
	}
}

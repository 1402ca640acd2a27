/*
 * Tracks the number of BLOCKED threads across restarts through blocking.dat in the working
 * directory: load reads the last saved count, and save counts the threads now, logs when the count
 * rose and writes the new count back.
 */
package valvadex.agent.counter.meter;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.file.Files;

import valvadex.agent.Logger;

/** Counts the BLOCKED threads and keeps the last count in blocking.dat. */
public class BlockingDetect {
	private static BlockingDetect instance;

	public static synchronized BlockingDetect getInstance() {
		if (instance == null) {
			instance = new BlockingDetect();
		}
		return instance;
	}

	private final File file = new File("blocking.dat");
	int blocked;

	public void load() {
		try {
			// An absent or unparsable file leaves blocked as it was, which is 0 on a fresh
			// instance.
			blocked = Integer.parseInt(new String(Files.readAllBytes(file.toPath())).trim());
		} catch (Exception e) {
		}
	}

	public void save() {
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		int n = 0;
		for (ThreadInfo t : mx.getThreadInfo(mx.getAllThreadIds())) {
			// getThreadInfo gives null for a thread that ended after its id was listed.
			if (t != null && t.getThreadState() == Thread.State.BLOCKED) {
				n++;
			}
		}
		if (n > blocked) {
			Logger.println("BlockingDetect", "blocked threads " + blocked + " -> " + n);
		}
		blocked = n;
		try {
			Files.write(file.toPath(), String.valueOf(n).getBytes());
		} catch (Exception e) {
			Logger.println("BlockingDetect", 60, e);
		}
	}
}

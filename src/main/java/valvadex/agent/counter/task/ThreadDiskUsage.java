/*
 * Runs one daemon thread, started once by startThread, that sends a disk_usage pack for the
 * working directory's disk right away and then every 60 s.
 */
package valvadex.agent.counter.task;

import java.io.File;

import valvadex.agent.data.DataPackSender;
import valvadex.lang.pack.TagCountPack;
import valvadex.util.DateUtil;
import valvadex.util.ThreadUtil;

/** Every 60 s sends the total and usable bytes of the working folder's disk. */
public class ThreadDiskUsage extends Thread {
	private static ThreadDiskUsage instance;

	public static synchronized void startThread() {
		if (instance == null) {
			instance = new ThreadDiskUsage();
			instance.setName("ThreadDiskUsage");
			instance.setDaemon(true);
			instance.start();
		}
	}

	public void run() {
		// Made absolute so the path tag holds the full path rather than ".".
		File dir = new File(".").getAbsoluteFile();
		while (true) {
			TagCountPack p = new TagCountPack();
			p.time = DateUtil.currentTime();
			p.category = "disk_usage";
			p.putTag("path", dir.getPath());
			p.put("total", (float) dir.getTotalSpace());
			p.put("usable", (float) dir.getUsableSpace());
			DataPackSender.send(p);
			ThreadUtil.sleep(60000);
		}
	}
}

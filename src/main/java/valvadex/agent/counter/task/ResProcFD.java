/*
 * Reads the open descriptor count only when the platform bean is the Unix kind; on other platforms
 * fd_count is left untouched in the pack.
 */
package valvadex.agent.counter.task;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import com.sun.management.UnixOperatingSystemMXBean;

import valvadex.agent.counter.ICounterTask;
import valvadex.lang.pack.CounterPack1;

/** Open file descriptors, where the system counts them. */
public class ResProcFD implements ICounterTask {
	public void process(CounterPack1 p) {
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		if (os instanceof UnixOperatingSystemMXBean) {
			p.fd_count = ((UnixOperatingSystemMXBean) os).getOpenFileDescriptorCount();
		}
	}
}

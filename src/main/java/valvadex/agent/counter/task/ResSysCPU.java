/*
 * Scales the bean's 0 to 1 system load to percent; a negative value for an unavailable load stays
 * negative.
 */
package valvadex.agent.counter.task;

import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

import valvadex.agent.counter.ICounterTask;
import valvadex.lang.pack.CounterPack1;

/** The system's CPU, in percent. */
public class ResSysCPU implements ICounterTask {
	public void process(CounterPack1 p) {
		OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		p.cpu = (float) (os.getSystemCpuLoad() * 100);
	}
}

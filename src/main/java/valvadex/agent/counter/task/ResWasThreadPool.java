/*
 * Sums busy and max threads over every MBean whose type is ThreadPool, in any domain, adding to
 * whatever the pack already holds.
 */
package valvadex.agent.counter.task;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import valvadex.agent.Logger;
import valvadex.agent.counter.ICounterTask;
import valvadex.lang.pack.CounterPack1;

/** Busy and max threads of the web server's thread pools, as Tomcat registers them. */
public class ResWasThreadPool implements ICounterTask {
	public void process(CounterPack1 p) {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			for (ObjectName name : server.queryNames(new ObjectName("*:type=ThreadPool,*"), null)) {
				p.thread_busy += ((Number) server.getAttribute(name, "currentThreadsBusy")).intValue();
				p.thread_max += ((Number) server.getAttribute(name, "maxThreads")).intValue();
			}
		} catch (Exception e) {
			// Any failure stops the loop and keeps the partial sums, and the error is logged at
			// most once a minute.
			Logger.println("ResWasThreadPool", 60, e);
		}
	}
}

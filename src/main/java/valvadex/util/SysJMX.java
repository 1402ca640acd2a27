/*
 * Gets this JVM's process ID from the runtime name, such as "1234@host" giving 1234.
 */
package valvadex.util;

import java.lang.management.ManagementFactory;

public class SysJMX {
	public static int getProcessPID() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		return Integer.parseInt(name.substring(0, name.indexOf('@')));
	}
}

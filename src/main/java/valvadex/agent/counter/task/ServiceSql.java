/*
 * Accumulates SQL statement counts in statics; process copies and zeroes them under the class lock
 * that add also holds, so no statement falls between the read and the reset.
 */
package valvadex.agent.counter.task;

import valvadex.agent.counter.ICounterTask;
import valvadex.lang.pack.CounterPack1;

/** Count, errors and time of the SQL statements in the interval. */
public class ServiceSql implements ICounterTask {
	private static int count;
	private static int error;
	private static long time;

	public static synchronized void add(int elapsed, boolean isError) {
		count++;
		time += elapsed;
		if (isError) {
			error++;
		}
	}

	public void process(CounterPack1 p) {
		synchronized (ServiceSql.class) {
			p.sql_count = count;
			p.sql_error = error;
			p.sql_time = time;
			count = error = 0;
			time = 0;
		}
	}
}

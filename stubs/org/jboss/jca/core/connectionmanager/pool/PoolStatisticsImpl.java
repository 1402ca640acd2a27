// Stand-in for the JBoss (IronJacamar) connection pool statistics, whose server can't be had here:
// the counts come from connections checked out and back in.
package org.jboss.jca.core.connectionmanager.pool;

public class PoolStatisticsImpl {
	private final int max;
	private int inUse;

	public PoolStatisticsImpl(int max) {
		this.max = max;
	}

	public synchronized void checkOut() {
		inUse++;
	}

	public synchronized void checkIn() {
		inUse--;
	}

	public synchronized int getInUseCount() {
		return inUse;
	}

	public synchronized int getAvailableCount() {
		return max - inUse;
	}
}

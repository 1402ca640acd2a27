/*
 * Runs one daemon thread that, after configuration is initialised, builds a fixed list of counter
 * tasks and then loops. Each pass waits for the next interval boundary and fills a CounterPack1
 * with the built-in tasks, an optional customTask and plugin counters. It then sends the pack.
 * After sending it reloads some settings, saves blocking-detect state and starts helper threads. A
 * failure in one task is logged and skipped so the remaining tasks still fill the pack.
 */
package valvadex.agent.counter;

import java.util.ArrayList;
import java.util.List;

import valvadex.agent.Configure;
import valvadex.agent.ContainerConf;
import valvadex.agent.Logger;
import valvadex.agent.ParamSecurity;
import valvadex.agent.conf.ConfDebug;
import valvadex.agent.conf.ConfLogSink;
import valvadex.agent.counter.collection.CollectionHolder;
import valvadex.agent.counter.meter.BlockingDetect;
import valvadex.agent.counter.task.AgentInfo;
import valvadex.agent.counter.task.RealtimeUser;
import valvadex.agent.counter.task.ResDBCount;
import valvadex.agent.counter.task.ResProcCPU;
import valvadex.agent.counter.task.ResProcFD;
import valvadex.agent.counter.task.ResProcGC;
import valvadex.agent.counter.task.ResProcHeap;
import valvadex.agent.counter.task.ResSysCPU;
import valvadex.agent.counter.task.ResThreadCount;
import valvadex.agent.counter.task.ResWasThreadPool;
import valvadex.agent.counter.task.ServiceActiveTransaction;
import valvadex.agent.counter.task.ServiceHttpCall;
import valvadex.agent.counter.task.ServiceSql;
import valvadex.agent.counter.task.ServiceTransaction;
import valvadex.agent.counter.task.ThreadDiskUsage;
import valvadex.agent.data.DataPackSender;
import valvadex.agent.net.TcpRequestMgr;
import valvadex.agent.net.TcpSession;
import valvadex.agent.plugin.PluginExtraCounter;
import valvadex.lang.pack.CounterPack1;
import valvadex.lang.slog.SLog;
import valvadex.logsink.std.StdErrSenderThread;
import valvadex.logsink.std.StdOutSenderThread;
import valvadex.perfx.PerfXExecutor;
import valvadex.util.AnsiPrint;
import valvadex.util.DateUtil;
import valvadex.util.SysJMX;
import valvadex.util.ThreadUtil;

public class CountCollector extends Thread {

	private static CountCollector instance = null;

	/**
	 * Creates and starts the single collector thread on the first call.
	 */
	public static final synchronized CountCollector getInstance() {
		if (instance == null) {
			instance = new CountCollector();
			instance.setName("CountCollectorThread");
			instance.setDaemon(true);
			instance.start();
		}
		return instance;
	}

	protected List<ICounterTask> tasks = new ArrayList<ICounterTask>();
	/**
	 * Read once per cycle into a local and run only when custom_task_enabled is set.
	 */
	public ICounterTask customTask = null;

	public void run() {
		Configure conf = Configure.getInstance();
		// Tasks are built only after configuration has finished loading.
		conf.waitForInit();
		try {

			tasks.add(new ServiceTransaction());
			tasks.add(new ServiceActiveTransaction());
			tasks.add(new RealtimeUser());

			// gc heap
			tasks.add(new ResProcGC());
			tasks.add(new ResProcHeap());

			tasks.add(new ServiceHttpCall());
			tasks.add(new ResProcCPU());

			tasks.add(new ResSysCPU());

			tasks.add(new ServiceSql());
			tasks.add(new ResThreadCount());

			tasks.add(new AgentInfo());

			tasks.add(new ResDBCount());

			tasks.add(new ResWasThreadPool());

			tasks.add(new ResProcFD());

			BlockingDetect.getInstance().load();
			if (ConfLogSink.logsink_stdout_enabled) {
				StdOutSenderThread.getInstance();
			}
			if (ConfLogSink.logsink_stderr_enabled) {
				StdErrSenderThread.getInstance();
			}

		} catch (Throwable t) {
			// If a constructor throws, tasks added before it remain, later ones are skipped, and
			// the loop still starts.
			Logger.println(this.getClass().getName(), t);
		}
		// Floor of 5000 ms, e.g. a configured 3000 becomes 5000.
		int interval = conf._counter_interval < 5000 ? 5000
				: conf._counter_interval;
		long lastSysTime = DateUtil.nanoToMillis();

		while (true) {
			// Passed as whole seconds, so 7500 ms becomes 7.
			sleepx(interval / 1000);
			// Floored to a multiple of the interval, e.g. 12345678 with 5000 gives 12345000.
			long time = DateUtil.currentTime() / interval * interval;
			CounterPack1 pack = new CounterPack1();
			pack.time = time;

			pack.collect_interval_ms = DateUtil.nanoToMillis() - lastSysTime;
			// Rounded to the nearest second: 4600 ms gives (4600+499)/1000 = 5. Under 501 ms gives
			// 0, and that pass is skipped without sending.
			pack.duration = (int) ((pack.collect_interval_ms + 499L) / 1000L);
			pack.pid = SysJMX.getProcessPID();

			// Reset before the skip check, so a skipped pass still starts the next measurement
			// here.
			lastSysTime = DateUtil.nanoToMillis();
			if (pack.duration <= 0)
				continue;

			if (conf.counter_enabled) {
				process(pack);
				processCustom(pack);
				PluginExtraCounter.process(pack);
			}

			try {
				TcpRequestMgr.getInstance().logSelf(pack);
				DataPackSender.send(pack);
				

				long lastRecvTime = TcpSession.getLastRecvTime();
				// Logs only with the debug flag on and when either the waiting-pack count or the
				// last receive time reaches its configured threshold.
				if (ConfDebug.debug_counterpack_enabled
						&& (CounterPack1.TRACE_WAITING_PACK_COUNT >= ConfDebug.debug_counterpack_factor
								|| lastRecvTime >= ConfDebug.debug_counterpack_recvtime)) {
					warning(lastRecvTime);
				}

			} catch (Throwable t) {
				Logger.println("A205", 10, t);
			}

			// Runs every pass, even when counters are disabled or sending failed.
			ParamSecurity.reload();
			ContainerConf.load();
			BlockingDetect.getInstance().save();

			PerfXExecutor.start();
			ThreadDiskUsage.startThread();
			
			CollectionHolder.gc();
		}
	}

	/**
	 * Exceptions from the custom task are logged so the built-in results are still sent.
	 */
	protected void processCustom(CounterPack1 pack) {
		Configure conf = Configure.getInstance();
		ICounterTask custom = this.customTask;
		if (conf.custom_task_enabled && custom != null) {
			try {
				custom.process(pack);
			} catch (Throwable e) {
				Logger.println("CountCollectorCustom", 10, e);
			}
		}
	}

	/**
	 * Builds one log line with the waiting-pack count, the drop count when positive, queue size,
	 * last receive time, local port and pid.
	 */
	protected void warning(long lastRecvTime) {
		TcpRequestMgr tcpr = TcpRequestMgr.getInstance();
		SLog sb = new SLog();
		sb.red("id", "WARNING");
		sb.red("wait", CounterPack1.TRACE_WAITING_PACK_COUNT);
		if (tcpr.sendDropped1 > 0) {
			sb.green("drop", tcpr.sendDropped1);
		}
		sb.a("q1-size", tcpr.getSizeQue1());
		sb.red("last-recvtime", lastRecvTime);

		sb.green("localport", TcpSession.connection_localport);
		sb.green("pid", SysJMX.getProcessPID());

		Logger.println(sb.str());
	}

	/**
	 * Each task writes into the same pack in list order; one task's exception does not stop the
	 * next.
	 */
	private void process(CounterPack1 pw) {
		for (int i = 0; i < tasks.size(); i++) {
			try {
				ICounterTask task = tasks.get(i);
				task.process(pw);
			} catch (Throwable t) {
				Logger.println("CountCollector", 10, t);
			}
		}
	}

	/**
	 * Sleeps 2 s first so the call cannot return within the second it last matched. It then polls
	 * every 200 ms until the wall-clock epoch second is a multiple of interval. With 5, it returns
	 * at seconds ending in 0 or 5.
	 */
	static void sleepx(int interval) {
		long lasttime = System.currentTimeMillis();
		ThreadUtil.sleep(2000);

		while (true) {
			long nowtime = System.currentTimeMillis();
			// The clock moving backward is reported; a jump of under 3 s is printed only when
			// timecheck_print_enabled.
			if (nowtime < lasttime) {
				if (lasttime - nowtime >= 3000)
					// last-time - now-time 값이 3초 이상이면 아래와 같이 정상작동되지 않음을 알린다.
					Logger.println(
							"TIMECHECK",
							10,
							AnsiPrint.red("fatal warning time-reverse "
									+ (nowtime - lasttime) + "ms"));
				else if (Configure.getInstance().timecheck_print_enabled)
					Logger.println("TIMECHECK", 10, "warning time-reverse "
							+ (nowtime - lasttime) + "ms");
			}
			lasttime = nowtime;
			long now = DateUtil.currentTime() / 1000;
			if (now == (now / interval) * interval) {
				return;
			}
			ThreadUtil.sleep(200);
		}
	}

	/**
	 * Private so the thread is obtained only through getInstance.
	 */
	private CountCollector() {
	}
}

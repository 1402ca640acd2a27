/*
 * Gathers per-context transaction statistics and periodically sends them as one tagged count pack.
 * Callers record samples through activeTx (active transactions by bucket) and endTx (finished
 * transactions). These land in two tables keyed by context name. Calling trigger wakes the daemon
 * thread, whose process step emits one row per configured path and then resets the tables. A
 * static parser, chosen by update from configuration, turns a URL into a context name through
 * getContextPath.
 */
package valvadex.agent.context;

import valvadex.agent.Configure;
import valvadex.agent.Logger;
import valvadex.agent.data.DataPackSender;
import valvadex.lang.pack.TagCountPack;
import valvadex.lang.service.TxRecord;
import valvadex.lang.value.ListValue;
import valvadex.util.DateUtil;
import valvadex.util.StringKeyLinkedMap;

public class AppCtxStatCollector extends Thread {
	private static AppCtxStatCollector instance = null;

	/**
	 * Creates and starts the one daemon collector thread on the first call; synchronized so two
	 * first callers cannot start two threads.
	 */
	public static synchronized AppCtxStatCollector getInstance() {
		if (instance == null) {
			instance = new AppCtxStatCollector();
			instance.setDaemon(true);
			instance.setName("AppCtxCnt");
			instance.start();
		}
		return instance;
	}

	private Object lock = new Object();
	long workTime;

	public void run() {
		// Selects the configured parser once before the thread first waits.
		update();
		while (true) {
			try {
				synchronized (lock) {
					try {
						// Each wake-up runs process once; a notify that arrives while the thread
						// is not waiting here does not start an extra run.
						lock.wait();
					} catch (Exception e) {
					}
				}
				process();
			} catch (Throwable t) {
				Logger.println("AppCtxStat", t.toString());
			}
		}
	}

	public void trigger(long time) {
		// Stored for the next process call, which stamps it on the pack as its time.
		this.workTime = time;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	static Configure conf = Configure.getInstance();

	/**
	 * Counters for one context: act0, act3 and act8 count active transactions by divAct bucket 0,
	 * 1 and 2; the rest describe finished transactions.
	 */
	static class Perf {
		int act0;
		int act3;
		int act8;
		int cnt;
		int err;
		long timeSum;
		int tolerated;
		int satisfied;

		int actx() {
			return act0 + act3 + act8;
		}
	}

	StringKeyLinkedMap<Perf> appCtxTable = resetTable();
	StringKeyLinkedMap<Perf> actTable = resetTable();

	long lasttime = DateUtil.nanoToMillis();

	protected void process() {
		long now = DateUtil.nanoToMillis();
		// Seconds since the previous call; lasttime advances even on an early return, and the
		// tables keep accumulating. For example, a call 0.8 s after the last one sends nothing and
		// clears nothing.
		double interval = (now - lasttime) / 1000.0d;
		lasttime = now;
		if (interval <= 1.0d) {
			return;
		}
		TagCountPack p = new TagCountPack();
		p.category = "app_context_stat";
		p.time = workTime;

		p.putTag("parser", appCtx.name());

		ListValue pathLv = p.fields.newList("path");
		ListValue actxLv = p.fields.newList("active_tx_count");
		ListValue act0Lv = p.fields.newList("active_tx_0");
		ListValue act3Lv = p.fields.newList("active_tx_3");
		ListValue act8Lv = p.fields.newList("active_tx_8");
		ListValue tpsLv = p.fields.newList("tps");
		ListValue cntLv = p.fields.newList("tx_count");
		ListValue errLv = p.fields.newList("tx_error");
		ListValue timLv = p.fields.newList("tx_time_sum");
		ListValue cntToleLv = p.fields.newList("tx_tolerated");
		ListValue cntSatisLv = p.fields.newList("tx_satisfied");

		// Rows follow the configured path order, so index i of every field list belongs to
		// path[i]; a path with no samples gets a row of zeros.
		String[] path = conf.app_context_path_set.getArray();
		for(int i =0; i<path.length ; i++) {
			pathLv.add(path[i]);

			Perf pf = actTable.get(path[i]);
			if (pf == null) 
				pf = new Perf();
			actxLv.add(pf.actx());
			act0Lv.add(pf.act0);
			act3Lv.add(pf.act3);
			act8Lv.add(pf.act8);

			Perf contextStat = appCtxTable.get(path[i]);				
			if (contextStat == null)
				contextStat = new Perf();
			// Rate over the measured interval, e.g. 30 finished transactions over 5.0 s gives 6.0.
			tpsLv.add((float) (contextStat.cnt / interval));
			cntLv.add(contextStat.cnt);
			errLv.add(contextStat.err);
			timLv.add(contextStat.timeSum);
			cntToleLv.add(contextStat.tolerated);
			cntSatisLv.add(contextStat.satisfied);

		}
		
		// The active table is emptied in place, while the finished-transaction table is replaced
		// by a fresh one only when it holds entries.
		actTable.clear();
		if (appCtxTable.size() > 0) {
			appCtxTable = resetTable();
		}

		DataPackSender.send(p);
	}

	private StringKeyLinkedMap<Perf> resetTable() {
		// create supplies a zeroed Perf whenever intern meets a context name not yet in the table.
		return new StringKeyLinkedMap<Perf>(191, 1.0f) {
			protected Perf create(String key) {
				return new Perf();
			}
		};
	}

	/************************
	 * Sampling
	 ************************/

	public void activeTx(String contextName, int divAct) {
				
		// Null names are ignored; divAct 1 counts into act3, 2 into act8, and 0 or any other value
		// into act0.
		if (contextName != null) {
			Perf p = actTable.intern(contextName);
			switch (divAct) {
			case 1:
				p.act3++;
				break;
			case 2:
				p.act8++;
				break;
			case 0:
			default:
				p.act0++;
			}

		}
	}

	public void endTx(String contextName, TxRecord tx) {
				
		if (contextName != null) {
			Perf p = appCtxTable.intern(contextName);
			p.cnt++;
			p.timeSum += tx.elapsed;
			// An errored transaction counts only as an error; otherwise apdex 1 counts as
			// tolerated, 2 as satisfied, and other values add only to cnt and timeSum.
			if (tx.error != 0) {
				p.err++;
			} else {
				switch (tx.apdex) {
				case 1:
					p.tolerated++;
					break;
				case 2:
					p.satisfied++;
					break;
				}
			}
	
		}
	}

	/************************
	 * AppContext
	 ************************/
	
	private static String appCtxName = PathDefault.class.getName();
	private static IContextPath appCtx = new PathDefault();
	
	public static String getContextPath(int hash, String url) {
		// May return null, e.g. when the match or prefix parser finds no entry for the URL.
		return appCtx.path(hash, url);
	}

	/**
	 * Does nothing unless app_context_enabled. The parser is rebuilt only when the configured name
	 * differs from the last one; the stored name starts as a class name, so the first enabled call
	 * always rebuilds. Unknown names fall back to the default parser. The parser's own update then
	 * runs on every call.
	 */
	public static void update() {
		try {
			if (conf.app_context_enabled) {
				String newParser = conf.app_context_parser;
				if (!appCtxName.equals(newParser)) {
					try {
						appCtxName = newParser;
						if ("default".equals(newParser)) {
							appCtx = new PathDefault();
						} else  if ("prefix".equals(newParser)) {
							appCtx = new PathPrefix();
						} else  if ("match".equals(newParser)) {
							appCtx = new PathMatch();
						} else {
							appCtx = new PathDefault();
						}
						Logger.green( "AppCtxStatCollector: context-parser=" + appCtx.getClass().getName());
					} catch (Exception e) {
						appCtx = new PathDefault();
						Logger.red( "AppCtxStatCollector: " + e.toString() );
					}
				}
				appCtx.update();
			}
		} catch (Throwable t) {
			Logger.red( "AppCtxStatCollector: " + t.toString() );
		}

	}
	

}

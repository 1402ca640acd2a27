/*
 * Fills a CounterPack1 once per collection cycle with transaction metrics drained from the
 * MeterService singleton: counts, time sums, apdex, per-transaction averages, tps, arrival rate
 * and response time. process drives everything: it takes and resets the current TxBucket, emits a
 * quantile TagCountPack, scales counts up when trace sampling skipped transactions, merges caller
 * meters from MeterService and MeterActiveX, and sends the bucket's hit map pack. Along the way it
 * retunes static settings such as trace_basetime and active_stack_count from the measured tps. The
 * static lastArrival and avg30 carry state between calls, so process is meant to run once per
 * interval, in order.
 */
package valvadex.agent.counter.task;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Enumeration;

import valvadex.agent.Configure;
import valvadex.agent.Logger;
import valvadex.agent.conf.ConfActiveStack;
import valvadex.agent.conf.ConfApdex;
import valvadex.agent.conf.ConfDebug;
import valvadex.agent.conf.ConfLogSink;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.counter.ICounterTask;
import valvadex.agent.counter.meter.MeterActiveX;
import valvadex.agent.counter.meter.MeterService;
import valvadex.agent.counter.meter.MeterService.BucketSimple;
import valvadex.agent.counter.meter.MeterTpsResp;
import valvadex.agent.counter.meter.TxBucket;
import valvadex.agent.data.DataPackSender;
import valvadex.agent.proxy.IQuantile;
import valvadex.agent.proxy.QuantileFactory;
import valvadex.agent.trace.MTraceHelper;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceSamplingManager;
import valvadex.agent.trace.exception.ExceptionAlert;
import valvadex.lang.PKIND;
import valvadex.lang.POID;
import valvadex.lang.pack.AbstractPack;
import valvadex.lang.pack.CounterPack1;
import valvadex.lang.pack.CounterPack1.TxMeter;
import valvadex.lang.pack.HitMapPack1;
import valvadex.lang.pack.TagCountPack;
import valvadex.lang.ref.INT;
import valvadex.lang.slog.SLog;
import valvadex.lang.value.BlobValue;
import valvadex.logsink.LineLog;
import valvadex.logsink.SenderUtil;
import valvadex.logsink.std.StdErrSenderThread;
import valvadex.logsink.std.StdOutSenderThread;
import valvadex.util.AnsiPrint;
import valvadex.util.DateUtil;
import valvadex.util.IntEnumer;
import valvadex.util.IntKeyLinkedMap;
import valvadex.util.LinkedMap;

public class ServiceTransaction implements ICounterTask {
	/**
	 * Calls getInstance at construction so the meter service singleton is obtained before the
	 * first process call.
	 */
	public ServiceTransaction() {
		MeterService.getInstance();
	}

	/**
	 * Peak tps seen so far, used to pick active_stack_count; it decays by 10 per call while it
	 * exceeds the current tps by more than 100.
	 */
	float maxTps = 0;
	Configure conf = Configure.getInstance();

	/**
	 * Static, so shared by every instance; it receives one tps/response-time sample per process
	 * call.
	 */
	static MeterTpsResp avg30 = new MeterTpsResp();
	/**
	 * Arrival counter value seen at the previous call; the difference from the current value gives
	 * the arrivals in this interval.
	 */
	private static long lastArrival = 0;

	public void process(CounterPack1 p) {
		MeterService meterService = MeterService.getInstance();
		// The bucket is taken and reset first, so transactions finishing after this point are
		// counted in the next interval.
		TxBucket b = meterService.getAndResetBucket();
		process_sketch(p, meterService);

		double addTxRate = 0;

		int tx_count = b.count.get();
		p.service_count = tx_count;
		if (tx_count > 0) {
			p.service_time_sum = b.timeSum;
			p.service_error = b.error;
			p.apdex_satisfied = b.count_satisfied;
			p.apdex_tolerated = b.count_tolerated;
			p.apdex_total = tx_count;
			// Satisfied plus tolerated should not exceed the total; when they do, both the pack
			// values and the raw bucket values are logged for comparison.
			if (ConfApdex.debug_apdex_enabled && ((p.apdex_satisfied + p.apdex_tolerated) > p.apdex_total)) {
				SLog sb = SLog.n("debug", "apdex");
				sb.a("s", p.apdex_satisfied, "t", p.apdex_tolerated, "c", p.apdex_total);
				sb.a("os", b.count_satisfied, "ot", b.count_tolerated, "oc", tx_count);
				sb.a("pcode", p.pcode, "oid", p.oid);
				Logger.println(sb.red());
			}
			// Division is safe here because this block only runs when tx_count is positive.
			p.tx_dbc_time = (float) b.dbcSum / tx_count;
			p.tx_sql_time = (float) b.sqlSum / tx_count;
			p.tx_httpc_time = (float) b.httpcSum / tx_count;

			int overflow = 0;
			if (ConfTrace.trace_sampling_enabled) {
				overflow = TraceSamplingManager.getInstance().getCountAndReset();
				if (ConfTrace.debug_trace_sampling)
					Logger.println("trace_sampling_overflow=" + overflow);
			}
			// scale the counters up to include transactions skipped by trace sampling
			if (overflow > 0) {
				// Example: overflow 50 and service_count 100 give addTxRate 1.5, so count becomes
				// 150 and 10 errors become 15; addTxRate stays 0 when nothing overflowed.
				addTxRate = (double) (overflow + p.service_count) / p.service_count;
				p.service_count = (int) (p.service_count * addTxRate);
				p.service_error = (int) (p.service_error * addTxRate);
				p.service_time_sum = (long) (p.service_time_sum * addTxRate);
			}
		}
		// The plain caller meter runs before the active-count meter, because the latter merges
		// into maps the former may already have created.
		if (conf.tx_caller_meter_enabled) {
			tx_caller_meter(p);
		}
		if (conf.actx_meter_enabled) {
			tx_caller_actx_meter(p);
		}
		long arrivalNow = meterService.arrival;
		double rtime = 0;
		// Example: a 5000 ms interval with 250 new arrivals gives arrival_rate 50, 200
		// transactions give tps 40, and a timeSum of 60000 gives rtime 300; with a zero interval
		// the rates are left untouched and rtime stays 0.
		if (p.collect_interval_ms > 0) {
			double arrival = arrivalNow - lastArrival;
			p.arrival_rate = (float) (arrival * 1000 / p.collect_interval_ms);
			p.tps = (float) (tx_count * 1000.0 / p.collect_interval_ms);
			rtime = tx_count == 0 ? 0 : (double) b.timeSum / tx_count;
			p.resp_time = (int) rtime;
		}
		// The sample is added even when tps_avg30_enabled is off, so the 30-sample average is
		// already filled when the setting is switched on.
		avg30.add(p.tps, rtime);
		if (conf.tps_avg30_enabled) {
			MeterTpsResp.Bucket bk = avg30.getAvg(30);
			p.tps = (float) bk.tps;
			p.resp_time = (int) bk.rtime;
		}

		lastArrival = arrivalNow;
		// Example: tps 100 sets trace_basetime to 500; below 20 it is 0, and from 1000 upward it
		// is capped at 1500.
		if (ConfTrace.auto_trace_basetime) {
			if (p.tps < 20) {
				ConfTrace.trace_basetime = 0;
			} else if (p.tps < 1000) {
				ConfTrace.trace_basetime = 400 + (int) p.tps;
			} else {
				ConfTrace.trace_basetime = 1500;
			}

		}
		MTraceHelper.updateMtraceAutoRate(p.tps);

		// Example: a peak of 250 tps falls in the middle tier and sets active_stack_count to 30.
		if (ConfActiveStack.auto_active_stack_count) {
			maxTps = Math.max(maxTps, p.tps);
			if (maxTps < 100) {
				ConfActiveStack.active_stack_count = 50;
			} else if (maxTps < 300) {
				ConfActiveStack.active_stack_count = 30;
			} else {
				ConfActiveStack.active_stack_count = 20;
			}
			// Example: with maxTps 350 and current tps 200, maxTps drops to 340, so the tier
			// relaxes gradually instead of all at once.
			if (maxTps > p.tps + 100) {
				maxTps = maxTps - 10;
			}
		}

		// The hit map is built with the pack time and sent as its own pack.
		AbstractPack hp = b.getPack(p.time);
		DataPackSender.sendHitMap(hp);

		if (ConfDebug.debug_tx_count_enabled) {
			debug_tx_count(p, hp);
		}

		p.resp90 = -1;
		p.resp95 = -1;
		p.time_sqr_sum = b.time_sqr_sum;
		// This scaling comes after avg30, the trace basetime and the stack count tuning, so all of
		// those use the unscaled tps.
		if (addTxRate > 1) {
			p.arrival_rate = (float) (p.arrival_rate * addTxRate);
			p.tps = (float) (p.tps * addTxRate);
			p.time_sqr_sum = (long) (p.time_sqr_sum * addTxRate);
		}

		// getInstance is called only for its side effect of obtaining the sender thread singleton
		// while the setting is on.
		if (ConfLogSink.logsink_stdout_enabled) {
			StdOutSenderThread.getInstance();
		}
		if (ConfLogSink.logsink_stderr_enabled) {
			StdErrSenderThread.getInstance();
		}

		// Clears the exception alert ignore record once per cycle.
		ExceptionAlert.resetIgnoreRecord();
	}

	/**
	 * Compares service_count, which already includes any sampling scale-up from process, with the
	 * hit map total, and sends and prints a critical debug log line when the two differ.
	 */
	private void debug_tx_count(CounterPack1 p, AbstractPack hp) {
		if (hp instanceof HitMapPack1) {
			HitMapPack1 h = (HitMapPack1) hp;
			int hitSum = sum(h);
			if (p.service_count != hitSum) {
				RuntimeMXBean rmx = ManagementFactory.getRuntimeMXBean();
				LineLog log = new LineLog();
				log.time = DateUtil.now();
				log.category = "#AgentDebug";
				log.tags.put("title", "TX_COUNT_NOT_MATCH");
				log.tags.put("level", "critical");
				log.fields.put("hitmap", hitSum);
				log.fields.put("countPack", p.service_count);
				log.fields.put("uptime", rmx.getUptime());
				log.fields.put("servertime_delta", DateUtil.getServerDelta());
				log.fields.put("countpack_time", p.time);
				log.fields.put("countpack_time_str", DateUtil.timestamp(p.time));
				log.fields.put("countpack_delta", System.currentTimeMillis() - p.time);
				log.content = "Error HitMap=" + hitSum + " CountPack=" + p.service_count;

				SenderUtil.send(log);

				Logger.red(log.toString());
			}
		}
	}

	/**
	 * Keeps the quantile object in line with the config: disabled means the shared disable object,
	 * and enabled creates a new object when it was disabled or its sampling mode differs, which
	 * drops what the old one held. getAndReset then returns the accumulated sketch, or null when
	 * there is nothing to send. Any exception is logged so that counter processing goes on.
	 */
	private void process_sketch(CounterPack1 p, MeterService meterService) {
		if (!conf.quantile_enabled) {
			if (meterService.quantile != QuantileFactory.disableObject) {
				meterService.quantile = QuantileFactory.disableObject;
			}
		} else {
			if (meterService.quantile == QuantileFactory.disableObject) {
				meterService.quantile = QuantileFactory.create(null);
			}
			if (meterService.quantile.isSampling() != conf.quantile_sampling_enabled) {
				meterService.quantile = QuantileFactory.create(null);
			}
		}

		try {
			IQuantile po = meterService.quantile.getAndReset();
			if (po != null) {
				double rank[] = conf.quantile_tx_rank;
				String[] rankName = toName(rank);
				double rankValue[] = po.getQuantiles(rank);
				byte[] pctBytes = po.getBytes();
				TagCountPack t = new TagCountPack();
				t.time = p.time;
				t.category = "app_tx_quantile";
				for (int i = 0; i < rank.length; i++) {
					t.put(rankName[i], (float) rankValue[i]);
				}
				// The raw sketch bytes travel with the named percentiles so they can be used
				// downstream.
				t.put("quantile", new BlobValue(pctBytes));
				DataPackSender.send(t);
			}
		} catch (Exception e) {
			Logger.println(AnsiPrint.red(e), e);
		}
	}

	/**
	 * Example: ranks 0.5 and 0.95 become "p50" and "p95"; a null array or any failure yields an
	 * empty array.
	 */
	private String[] toName(double[] r) {
		try {
			if (r == null)
				return new String[] {};
			String[] o = new String[r.length];
			for (int i = 0; i < r.length; i++) {
				o[i] = "p" + ((int) (r[i] * 100));
			}
			return o;
		} catch (Throwable e) {
		}
		return new String[] {};
	}

	/**
	 * Adds up every slot of the hit array to give the hit map's transaction total.
	 */
	private int sum(HitMapPack1 h) {
		int s = 0;
		for (int i = 0; i < h.hit.length; i++) {
			s += h.hit[i];
		}
		return s;
	}

	/**
	 * Copies at most 300 entries from each caller map into the pack, and always fills
	 * txcaller_unknown. resetStat then clears the stats, so entries past the first 300 are not
	 * copied before the reset.
	 */
	private void tx_caller_meter(CounterPack1 p) {
		MeterService meter = MeterService.getInstance();
		if (meter.statByOID.size() > 0) {
			p.txcaller_oid_meter = new IntKeyLinkedMap<CounterPack1.TxMeter>();
			IntEnumer en = meter.statByOID.keys();
			for (int i = 0; i < 300 && en.hasMoreElements(); i++) {
				int key = en.nextInt();
				BucketSimple b = meter.statByOID.get(key);
				TxMeter m = new TxMeter();
				m.time = b.timesum;
				m.count = b.count;
				m.error = b.error;
				p.txcaller_oid_meter.put(key, m);
			}
		}
		if (meter.statByPKIND.size() > 0) {
			p.txcaller_group_meter = new LinkedMap<PKIND, TxMeter>();
			Enumeration<PKIND> en = meter.statByPKIND.keys();
			for (int i = 0; i < 300 && en.hasMoreElements(); i++) {
				PKIND key = en.nextElement();
				BucketSimple b = meter.statByPKIND.get(key);
				TxMeter m = new TxMeter();
				m.time = b.timesum;
				m.count = b.count;
				m.error = b.error;
				p.txcaller_group_meter.put(key, m);
			}
		}
		if (meter.statByPOID.size() > 0) {
			p.txcaller_poid_meter = new LinkedMap<POID, TxMeter>();
			Enumeration<POID> en = meter.statByPOID.keys();
			for (int i = 0; i < 300 && en.hasMoreElements(); i++) {
				POID key = en.nextElement();
				BucketSimple b = meter.statByPOID.get(key);
				TxMeter m = new TxMeter();
				m.time = b.timesum;
				m.count = b.count;
				m.error = b.error;
				p.txcaller_poid_meter.put(key, m);
			}
		}

		p.txcaller_unknown = new TxMeter();
		p.txcaller_unknown.count = meter.unknown.count;
		p.txcaller_unknown.error = meter.unknown.error;
		p.txcaller_unknown.time = meter.unknown.timesum;

		meter.resetStat();
		TraceContext.updatePOID();

	}

	/**
	 * Merges active transaction counts into the caller meters, reusing a TxMeter already in the
	 * pack or adding a new one, with the same cap of 300 entries per map. It returns early when
	 * statByOid is null.
	 */
	private void tx_caller_actx_meter(CounterPack1 p) {

		MeterActiveX meter = MeterActiveX.getInstance();
		if (meter.statByOid == null)
			return;

		if (meter.statByOid.size() > 0) {
			if (p.txcaller_oid_meter == null) {
				p.txcaller_oid_meter = new IntKeyLinkedMap<CounterPack1.TxMeter>();
			}
			IntEnumer en = meter.statByOid.keys();
			for (int i = 0; i < 300 && en.hasMoreElements(); i++) {
				int key = en.nextInt();
				TxMeter m = p.txcaller_oid_meter.get(key);
				if (m == null) {
					m = new TxMeter();
					p.txcaller_oid_meter.put(key, m);
				}
				m.actx = meter.statByOid.get(key);
			}
		}
		if (meter.statByGroup.size() > 0) {

			if (p.txcaller_group_meter == null) {
				p.txcaller_group_meter = new LinkedMap<PKIND, TxMeter>();
			}

			Enumeration<PKIND> en = meter.statByGroup.keys();
			for (int i = 0; i < 300 && en.hasMoreElements(); i++) {
				PKIND key = en.nextElement();
				TxMeter m = p.txcaller_group_meter.get(key);
				if (m == null) {
					m = new TxMeter();
					p.txcaller_group_meter.put(key, m);
				}
				// When no INT is found for the key, the meter's actx keeps its current value.
				INT num = meter.statByGroup.get(key);
				if (num != null) {
					m.actx = num.value;
				}
			}
		}
		if (meter.statByPoid.size() > 0) {
			if (p.txcaller_poid_meter == null) {
				p.txcaller_poid_meter = new LinkedMap<POID, TxMeter>();
			}

			Enumeration<POID> en = meter.statByPoid.keys();
			for (int i = 0; i < 300 && en.hasMoreElements(); i++) {
				POID key = en.nextElement();
				TxMeter m = p.txcaller_poid_meter.get(key);
				if (m == null) {
					m = new TxMeter();
					p.txcaller_poid_meter.put(key, m);
				}
				INT num = meter.statByPoid.get(key);
				if (num != null) {
					m.actx = num.value;
				}
			}
		}

		// Created here when tx_caller_meter did not run this cycle.
		if (p.txcaller_unknown == null) {
			p.txcaller_unknown = new TxMeter();
		}
		p.txcaller_unknown.actx = meter.unknown;

	}

}

package valvadex.lang.pack;

import valvadex.lang.PKIND;
import valvadex.lang.POID;
import valvadex.util.IntIntMap;
import valvadex.util.IntKeyLinkedMap;
import valvadex.util.LinkedMap;

/** What the agent measured in one counter interval. */
public class CounterPack1 extends AbstractPack {
	/** Counter packs queued and not yet written to the collector. */
	public static int TRACE_WAITING_PACK_COUNT;

	public long time;
	public long collect_interval_ms;
	public int duration;
	public int pid;
	public long pcode;
	public int oid;

	public int service_count;
	public int service_error;
	public long service_time_sum;
	public int apdex_satisfied;
	public int apdex_tolerated;
	public int apdex_total;
	public float tx_dbc_time;
	public float tx_sql_time;
	public float tx_httpc_time;
	public float arrival_rate;
	public float tps;
	public int resp_time;
	public int resp90;
	public int resp95;
	public long time_sqr_sum;
	public IntKeyLinkedMap<TxMeter> txcaller_oid_meter;
	public LinkedMap<PKIND, TxMeter> txcaller_group_meter;
	public LinkedMap<POID, TxMeter> txcaller_poid_meter;
	public TxMeter txcaller_unknown;

	public int active_tx_0;
	public int active_tx_3;
	public int active_tx_8;
	public int realtime_user;
	public int gc_count;
	public long gc_time;
	public long heap_use;
	public long heap_total;
	public float cpu_proc;
	public float cpu;
	public int thread_count;
	public long fd_count;
	public int httpc_count;
	public int httpc_error;
	public long httpc_time;
	public int sql_count;
	public int sql_error;
	public long sql_time;
	public IntIntMap db_num_active;
	public IntIntMap db_num_idle;
	public int thread_busy;
	public int thread_max;
	public int que_size;
	public int que_dropped;

	public static class TxMeter {
		public long time;
		public int count;
		public int error;
		public int actx;

		public String toString() {
			return "{time=" + time + ",count=" + count + ",error=" + error + ",actx=" + actx + "}";
		}
	}
}

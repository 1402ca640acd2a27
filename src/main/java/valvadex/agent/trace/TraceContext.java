package valvadex.agent.trace;

import java.util.ArrayList;
import java.util.List;

import valvadex.agent.Configure;
import valvadex.lang.POID;
import valvadex.util.HashUtil;

/** One HTTP transaction while it runs. */
public class TraceContext {
	/** This agent's own POID. */
	public static POID poid;

	static {
		updatePOID();
	}

	public static void updatePOID() {
		Configure conf = Configure.getInstance();
		poid = new POID(conf.pcode, HashUtil.hash(conf.obj_name));
	}

	public long startTime = System.currentTimeMillis();
	public String service_name;
	public int service_hash;
	public ErrorArg error;
	public Throwable exception;
	public int status;
	public String login;
	/** The caller from the request header valvadex-caller; caller_oid 0 is no caller. */
	public long caller_pcode;
	public int caller_okind;
	public int caller_oid;
	public String appCtxName;
	public List<String> profile = new ArrayList<String>();
	public long sqlTime;
	public long httpcTime;
	public long dbcTime;
	/** HttpServlet.service calls nested inside this transaction's. */
	int depth;

	public static class ErrorArg {
		public String className;
		public int classNameHash;
		public Throwable exception;
		public String message;
	}
}

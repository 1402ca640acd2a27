package valvadex.agent.trace;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import valvadex.agent.Configure;
import valvadex.agent.Logger;
import valvadex.agent.conf.ConfApdex;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.context.AppCtxStatCollector;
import valvadex.agent.counter.meter.MeterService;
import valvadex.agent.counter.task.RealtimeUser;
import valvadex.agent.data.DataPackSender;
import valvadex.agent.plugin.WrContext;
import valvadex.agent.plugin.WrRequest;
import valvadex.agent.plugin.WrResponse;
import valvadex.agent.plugin.x.HttpServiceEnd;
import valvadex.agent.trace.TraceContext.ErrorArg;
import valvadex.agent.trace.exception.ExceptionAlert;
import valvadex.lang.service.TxRecord;
import valvadex.util.HashUtil;

/** Where an HTTP transaction starts and ends; the agent calls it from HttpServlet.service. */
public class TraceMain {
	private static final ThreadLocal<TraceContext> local = new ThreadLocal<TraceContext>();
	/** The transactions now running. */
	public static final Set<TraceContext> active = Collections.newSetFromMap(new ConcurrentHashMap<TraceContext, Boolean>());
	private static HttpServiceEnd plugin;
	private static boolean pluginLoaded;

	public static void startHttpService(Object req, Object res) {
		TraceContext nested = local.get();
		if (nested != null) {
			nested.depth++;
			return;
		}
		try {
			TraceContext ctx = new TraceContext();
			ctx.service_name = (String) req.getClass().getMethod("getRequestURI").invoke(req);
			ctx.service_hash = HashUtil.hash(ctx.service_name);
			String caller = (String) req.getClass().getMethod("getHeader", String.class).invoke(req, "valvadex-caller");
			if (caller != null) {
				// pcode,okind,oid
				String[] c = caller.split(",");
				try {
					ctx.caller_pcode = Long.parseLong(c[0].trim());
					ctx.caller_okind = Integer.parseInt(c[1].trim());
					ctx.caller_oid = Integer.parseInt(c[2].trim());
				} catch (RuntimeException e) {
					// a header that doesn't parse: no caller
					ctx.caller_pcode = ctx.caller_okind = 0;
				}
			}
			ctx.appCtxName = AppCtxStatCollector.getContextPath(ctx.service_hash, ctx.service_name);
			local.set(ctx);
			active.add(ctx);
			MeterService ms = MeterService.getInstance();
			synchronized (ms) {
				ms.arrival++;
			}
		} catch (Throwable t) {
			Logger.println("TraceMain.start", 10, t);
		}
	}

	public static void endHttpService(Object req, Object res, Throwable thrown) {
		TraceContext ctx = local.get();
		if (ctx == null || ctx.depth-- > 0) {
			return;
		}
		local.remove();
		active.remove(ctx);
		try {
			int elapsed = (int) (System.currentTimeMillis() - ctx.startTime);
			ctx.status = (Integer) res.getClass().getMethod("getStatus").invoke(res);
			if (thrown != null) {
				ctx.exception = thrown;
				ctx.error = new ErrorArg();
				ctx.error.exception = thrown;
				ctx.error.className = thrown.getClass().getName();
				ctx.error.classNameHash = HashUtil.hash(ctx.error.className);
				ctx.error.message = thrown.getMessage();
				ExceptionAlert.alert(thrown);
			}
			HttpServiceEnd p = plugin();
			if (p != null) {
				try {
					p.process(new WrContext(ctx), new WrRequest(req), new WrResponse(res));
				} catch (Throwable t) {
					Logger.println("HttpServiceEnd", 10, t);
				}
			}
			if (!TraceSamplingManager.getInstance().isSampled()) {
				return;
			}
			TxRecord tx = new TxRecord();
			tx.time = ctx.startTime;
			tx.service = ctx.service_name;
			tx.elapsed = elapsed;
			tx.error = ctx.error == null ? 0 : ctx.error.classNameHash;
			tx.apdex = elapsed <= ConfApdex.apdex_t ? 2 : elapsed <= 4 * ConfApdex.apdex_t ? 1 : 0;
			tx.login = ctx.login;
			tx.status = ctx.status;
			tx.profile = ctx.profile;
			MeterService.getInstance().add(ctx, tx);
			if (Configure.getInstance().app_context_enabled) {
				AppCtxStatCollector.getInstance().endTx(ctx.appCtxName, tx);
			}
			RealtimeUser.add(tx.login);
			if (ctx.error != null || elapsed >= ConfTrace.trace_basetime) {
				DataPackSender.send(tx);
			}
		} catch (Throwable t) {
			Logger.println("TraceMain.end", 10, t);
		}
	}

	/** The plugin named by plugin_http_service_end_class, loaded once. */
	private static synchronized HttpServiceEnd plugin() {
		if (!pluginLoaded) {
			pluginLoaded = true;
			String name = Configure.getInstance().plugin_http_service_end_class;
			try {
				plugin = name.length() == 0 ? null : (HttpServiceEnd) Class.forName(name).newInstance();
			} catch (Throwable t) {
				Logger.println("HttpServiceEnd", t);
			}
		}
		return plugin;
	}
}

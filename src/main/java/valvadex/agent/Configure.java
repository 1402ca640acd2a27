/*
 * Holds the agent's settings and keeps them in step with a properties file: getInstance builds the
 * single instance and starts it as a daemon thread whose run calls reload once a second. The
 * constructor records the starting value of every non-final public field of the listed classes.
 * reload sets each such field from the key of the same name, or back to that starting value when
 * the key is absent. waitForInit blocks callers until the first reload has finished, and getValue
 * reads raw keys from the last loaded Properties.
 */
package valvadex.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import valvadex.agent.conf.ConfActiveStack;
import valvadex.agent.conf.ConfApdex;
import valvadex.agent.conf.ConfDebug;
import valvadex.agent.conf.ConfLogSink;
import valvadex.agent.conf.ConfPool;
import valvadex.agent.conf.ConfTrace;
import valvadex.util.StringSet;
import valvadex.util.StringUtil;
import valvadex.util.ThreadUtil;

/**
 * The agent's settings, read from the properties file named by the system property valvadex.config
 * and read again whenever the file changes. A key sets the public field of the same name here or
 * in a Conf* class; a key left out gives the field its default.
 */
public class Configure extends Thread {
	private static Configure instance;

	public static synchronized Configure getInstance() {
		if (instance == null) {
			instance = new Configure();
			instance.setName("ValvadexConfigure");
			instance.setDaemon(true);
			instance.start();
		}
		return instance;
	}

	public String net_collector_ip = "127.0.0.1";
	public int net_collector_tcp_port = 6100;
	public String obj_name = "valvadex-agent";
	public long pcode = 0;
	public int _counter_interval = 5000;
	public boolean counter_enabled = true;
	public boolean custom_task_enabled = false;
	public boolean timecheck_print_enabled = false;
	public boolean tx_caller_meter_enabled = true;
	public boolean actx_meter_enabled = true;
	public boolean tps_avg30_enabled = false;
	public boolean quantile_enabled = false;
	public boolean quantile_sampling_enabled = false;
	public double[] quantile_tx_rank = { 0.95, 0.98 };
	public boolean app_context_enabled = false;
	public String app_context_parser = "default";
	/** The names of the name@url entries; a bare entry is its own name. */
	public StringSet app_context_path_set = new StringSet();
	public String plugin_http_service_end_class = "";
	public String plugin_extra_counter_class = "";

	/**
	 * Only the public fields of the classes listed here are settings; a new settings class must be
	 * added here to be read.
	 */
	private static final Class<?>[] CLASSES = { Configure.class, ConfActiveStack.class, ConfApdex.class,
			ConfDebug.class, ConfLogSink.class, ConfPool.class, ConfTrace.class };
	/**
	 * Each value is taken once, before any file is read, so dropping a key restores it: set
	 * apdex_t=800, then remove the key, and the field is 500 again.
	 */
	private final Map<Field, Object> defaults = new HashMap<Field, Object>();
	private Properties props = new Properties();
	/**
	 * -1 matches no file time, so the first reload always loads, even when the file is missing and
	 * lastModified gives 0.
	 */
	private long lastModified = -1;
	private boolean init;

	private Configure() {
		for (Class<?> c : CLASSES) {
			for (Field f : c.getFields()) {
				if (!Modifier.isFinal(f.getModifiers())) {
					try {
						defaults.put(f, f.get(this));
					} catch (IllegalAccessException e) {
					}
				}
			}
		}
	}

	public void run() {
		while (true) {
			reload();
			ThreadUtil.sleep(1000);
		}
	}

	/** Loads the file when its modification time has changed since the last load. */
	public synchronized void reload() {
		File file = new File(System.getProperty("valvadex.config", "valvadex.conf"));
		if (file.lastModified() != lastModified) {
			lastModified = file.lastModified();
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (Exception e) {
				// A missing or unreadable file leaves p empty, so every field goes back to its
				// starting value.
				Logger.println("Configure", file + " " + e);
			}
			// Published before the fields are set, so getValue may see the new keys a moment
			// before the fields change.
			props = p;
			for (Map.Entry<Field, Object> e : defaults.entrySet()) {
				String v = p.getProperty(e.getKey().getName());
				try {
					e.getKey().set(this, v == null ? e.getValue() : parse(e.getKey().getType(), v.trim()));
				} catch (Exception x) {
					// A value that fails to parse is logged, and the field keeps what it held
					// before.
					Logger.println("Configure", e.getKey().getName() + "=" + v + " " + x);
				}
			}
		}
		// Set on every pass, whether or not the file loaded, so waitForInit returns after the
		// first pass.
		init = true;
		notifyAll();
	}

	/**
	 * Turns the trimmed text into the field's type. A boolean is true only for "true" in any case,
	 * and a malformed number throws for reload to log. Comma lists feed double[] ("0.95, 0.99"
	 * gives {0.95, 0.99}) and StringSet, which keeps element 0 of splitting each item at @. Any
	 * other type takes the text as is.
	 */
	private static Object parse(Class<?> type, String v) {
		if (type == boolean.class) {
			return Boolean.valueOf(v);
		} else if (type == int.class) {
			return Integer.valueOf(v);
		} else if (type == long.class) {
			return Long.valueOf(v);
		} else if (type == float.class) {
			return Float.valueOf(v);
		}
		String[] items = StringUtil.tokenizer(v, ",");
		if (type == double[].class) {
			double[] d = new double[items.length];
			for (int i = 0; i < items.length; i++) {
				d[i] = Double.parseDouble(items[i].trim());
			}
			return d;
		} else if (type == StringSet.class) {
			StringSet s = new StringSet();
			for (int i = 0; i < items.length; i++) {
				s.put(StringUtil.divKeyValueTrim(items[i], "@")[0]);
			}
			return s;
		}
		return v;
	}

	/**
	 * Waits on this object's monitor, which reload holds and notifies; interrupts are swallowed,
	 * so it returns only once init is true.
	 */
	public synchronized void waitForInit() {
		while (!init) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}

	public String getValue(String key, String def) {
		return props.getProperty(key, def);
	}
}

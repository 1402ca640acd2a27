package valvadex.agent.proxy;

import java.lang.ref.WeakReference;

public class HttpTraceFactory {
	public static WeakReference<ClassLoader> httpLoader;
}

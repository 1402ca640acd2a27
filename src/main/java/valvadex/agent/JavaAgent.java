/*
 * Starts the agent: premain first waits for the first configuration load, then registers a
 * transformer that rewrites two classes as they load, then starts the counter collector and the
 * TCP sender thread. Returning null from transform leaves a class unchanged, and every other class
 * and every failed rewrite gets null.
 */
package valvadex.agent;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import javassist.ClassPool;
import javassist.CtBehavior;
import javassist.CtClass;
import javassist.LoaderClassPath;
import valvadex.agent.counter.CountCollector;
import valvadex.agent.net.TcpSession;

/** The agent's start: -javaagent:valvadex-agent.jar */
public class JavaAgent {
	static final String SERVLET = "javax/servlet/http/HttpServlet";
	static final String JBOSS_POOL = "org/jboss/jca/core/connectionmanager/pool/PoolStatisticsImpl";

	public static void premain(String args, Instrumentation inst) {
		Configure.getInstance().waitForInit();
		inst.addTransformer(new ClassFileTransformer() {
			public byte[] transform(ClassLoader loader, String name, Class<?> c, ProtectionDomain pd, byte[] bytes) {
				if (!SERVLET.equals(name) && !JBOSS_POOL.equals(name)) {
					return null;
				}
				try {
					// A fresh pool per class that also searches the defining loader, so the
					// servlet types resolve from the application's own classpath.
					ClassPool pool = new ClassPool(true);
					pool.appendClassPath(new LoaderClassPath(loader));
					CtClass cc = pool.makeClass(new ByteArrayInputStream(bytes));
					if (SERVLET.equals(name)) {
						CtBehavior m = cc.getDeclaredMethod("service", pool.get(new String[] {
								"javax.servlet.http.HttpServletRequest", "javax.servlet.http.HttpServletResponse" }));
						// $1 and $2 are service's request and response; insertAfter covers normal
						// returns, while the catch handler ends the trace with the thrown $e and
						// rethrows it.
						m.insertBefore("valvadex.agent.trace.TraceMain.startHttpService($1, $2);");
						m.insertAfter("valvadex.agent.trace.TraceMain.endHttpService($1, $2, null);");
						m.addCatch("{ valvadex.agent.trace.TraceMain.endHttpService($1, $2, $e); throw $e; }",
								pool.get("java.lang.Throwable"));
					} else {
						// Every constructor passes the new statistics object to ConPool.add once
						// construction finishes.
						for (CtBehavior m : cc.getDeclaredConstructors()) {
							m.insertAfter("valvadex.agent.trace.ConPool.add(valvadex.agent.counter.task.pools.JBossConnPool.className, this);");
						}
					}
					Logger.println("JavaAgent", "traced " + name);
					return cc.toBytecode();
				} catch (Throwable t) {
					Logger.println("JavaAgent", name + " " + t);
					return null;
				}
			}
		});
		CountCollector.getInstance();
		TcpSession.startThread();
		Logger.green("valvadex agent started");
	}
}

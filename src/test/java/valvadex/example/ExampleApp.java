package valvadex.example;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.jboss.jca.core.connectionmanager.pool.PoolStatisticsImpl;

/**
 * Plays the host's part for the agent: a web application on embedded Tomcat whose one servlet
 * answers by path (.../fail throws, .../missing is a 404, .../slow takes 1.5 s) and holds a
 * connection of its pool for the length of each request.
 */
public class ExampleApp extends HttpServlet {
	private final PoolStatisticsImpl pool = new PoolStatisticsImpl(10);

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		pool.checkOut();
		try {
			String path = req.getRequestURI();
			if (path.endsWith("/fail")) {
				throw new IllegalStateException("failed on purpose");
			} else if (path.endsWith("/missing")) {
				res.sendError(404);
				return;
			} else if (path.endsWith("/slow")) {
				Thread.sleep(1500);
			}
			res.getWriter().println("ok " + path);
		} catch (InterruptedException e) {
		} finally {
			pool.checkIn();
		}
	}

	public static Tomcat start(int port) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir("target/tomcat");
		tomcat.setPort(port);
		Context ctx = tomcat.addContext("", null);
		Tomcat.addServlet(ctx, "example", new ExampleApp());
		ctx.addServletMappingDecoded("/*", "example");
		tomcat.getConnector();
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0])).getServer().await();
	}
}

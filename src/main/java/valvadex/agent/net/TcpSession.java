/*
 * Runs one daemon thread that connects to the configured collector and takes packs from the queue
 * one at a time. It writes each pack as a line and waits for a line holding the collector's time,
 * which sets the server time and lastRecv. Any failure closes the socket, clears
 * connection_localport and logs at most once a minute. The thread then retries after 3 s, reading
 * the address from the configuration again.
 */
package valvadex.agent.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import valvadex.agent.Configure;
import valvadex.agent.Logger;
import valvadex.lang.pack.AbstractPack;
import valvadex.lang.pack.CounterPack1;
import valvadex.util.DateUtil;
import valvadex.util.ThreadUtil;

/**
 * Writes each queued pack to the collector as one line and reads the collector's answer, its time
 * in ms. Connects again when the connection fails.
 */
public class TcpSession extends Thread {
	private static TcpSession instance;
	public static int connection_localport;
	private static volatile long lastRecv = System.currentTimeMillis();

	public static synchronized void startThread() {
		if (instance == null) {
			instance = new TcpSession();
			instance.setName("TcpSession");
			instance.setDaemon(true);
			instance.start();
		}
	}

	/** ms since the collector last answered. */
	public static long getLastRecvTime() {
		return System.currentTimeMillis() - lastRecv;
	}

	public void run() {
		Configure conf = Configure.getInstance();
		while (true) {
			try (Socket socket = new Socket(conf.net_collector_ip, conf.net_collector_tcp_port)) {
				connection_localport = socket.getLocalPort();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				while (true) {
					AbstractPack p = TcpRequestMgr.getInstance().que1.take();
					if (p instanceof CounterPack1) {
						// Matches the increment DataPackSender makes when it queues a counter
						// pack.
						CounterPack1.TRACE_WAITING_PACK_COUNT--;
					}
					out.write(p + "\n");
					out.flush();
					// When the collector closes the stream, readLine returns null and this line
					// throws, which leads to a reconnect; the pack already taken is not put back
					// in the queue.
					DateUtil.setServerTime(Long.parseLong(in.readLine().trim()));
					lastRecv = System.currentTimeMillis();
				}
			} catch (Throwable t) {
				connection_localport = 0;
				Logger.println("TcpSession", 60, t);
				ThreadUtil.sleep(3000);
			}
		}
	}
}

package valvadex.logsink.std;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import valvadex.logsink.LineLog;
import valvadex.logsink.SenderUtil;
import valvadex.util.DateUtil;

/** Tees System.out and sends each line as a LineLog. */
public class StdOutSenderThread extends Thread {
	private static StdOutSenderThread instance;

	public static synchronized StdOutSenderThread getInstance() {
		if (instance == null) {
			instance = new StdOutSenderThread("stdout");
			System.setOut(instance.tee(System.out));
			instance.start();
		}
		return instance;
	}

	private final BlockingQueue<String> lines = new ArrayBlockingQueue<String>(1000);
	private final String category;

	protected StdOutSenderThread(String category) {
		this.category = category;
		setName(category + "Sender");
		setDaemon(true);
	}

	protected PrintStream tee(final PrintStream org) {
		return new PrintStream(new OutputStream() {
			ByteArrayOutputStream line = new ByteArrayOutputStream();

			public synchronized void write(int b) {
				org.write(b);
				if (b == '\n') {
					lines.offer(line.toString());
					line.reset();
				} else if (b != '\r') {
					line.write(b);
				}
			}
		}, true);
	}

	public void run() {
		while (true) {
			try {
				LineLog log = new LineLog();
				log.content = lines.take();
				log.time = DateUtil.now();
				log.category = category;
				SenderUtil.send(log);
			} catch (InterruptedException e) {
			}
		}
	}
}

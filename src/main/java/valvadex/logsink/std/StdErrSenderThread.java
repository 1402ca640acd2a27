package valvadex.logsink.std;

/** Tees System.err and sends each line as a LineLog. */
public class StdErrSenderThread extends StdOutSenderThread {
	private static StdErrSenderThread instance;

	public static synchronized StdErrSenderThread getInstance() {
		if (instance == null) {
			instance = new StdErrSenderThread();
			System.setErr(instance.tee(System.err));
			instance.start();
		}
		return instance;
	}

	private StdErrSenderThread() {
		super("stderr");
	}
}

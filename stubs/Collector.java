// Stand-in for the collector server, which can't be had here: `java stubs/Collector.java [port]`
// listens on loopback, prints every pack line an agent sends and answers each with its time in ms.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Collector {
	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 6100, 50, InetAddress.getLoopbackAddress());
		System.out.println("collector listening on " + server.getLocalSocketAddress());
		while (true) {
			Socket agent = server.accept();
			new Thread(() -> {
				try (Socket s = agent) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					for (String line; (line = in.readLine()) != null;) {
						System.out.println(line);
						out.println(System.currentTimeMillis());
					}
				} catch (Exception e) {
					System.out.println("agent " + agent.getRemoteSocketAddress() + ": " + e);
				}
			}).start();
		}
	}
}

package valvadex.logsink;

import valvadex.agent.data.DataPackSender;

public class SenderUtil {
	public static void send(LineLog log) {
		DataPackSender.send(log);
	}
}

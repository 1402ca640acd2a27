package valvadex.logsink;

import java.util.LinkedHashMap;
import java.util.Map;

import valvadex.lang.pack.AbstractPack;

public class LineLog extends AbstractPack {
	public long time;
	public String category;
	public Map<String, String> tags = new LinkedHashMap<String, String>();
	public Map<String, Object> fields = new LinkedHashMap<String, Object>();
	public String content;
}

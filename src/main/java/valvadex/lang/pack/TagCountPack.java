package valvadex.lang.pack;

import java.util.LinkedHashMap;
import java.util.Map;

import valvadex.lang.value.ListValue;

public class TagCountPack extends AbstractPack {
	public long time;
	public String category;
	public Map<String, String> tags = new LinkedHashMap<String, String>();
	public Fields fields = new Fields();

	public void putTag(String name, String value) {
		tags.put(name, value);
	}

	public void put(String name, Object value) {
		fields.put(name, value);
	}

	public static class Fields extends LinkedHashMap<String, Object> {
		public ListValue newList(String name) {
			ListValue list = new ListValue();
			put(name, list);
			return list;
		}
	}
}

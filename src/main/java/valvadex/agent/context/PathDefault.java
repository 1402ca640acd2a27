package valvadex.agent.context;

/** The context name is the URL's first path segment: /shop/list gives /shop. */
public class PathDefault implements IContextPath {
	public void update() {
	}

	public String path(int hash, String url) {
		int x = url.indexOf('/', 1);
		return x < 0 ? url : url.substring(0, x);
	}

	public String name() {
		return "default";
	}
}

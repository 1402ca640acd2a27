package valvadex.agent.context;

/** Gives a URL's app context name. */
public interface IContextPath {
	void update();

	String path(int hash, String url);

	String name();
}

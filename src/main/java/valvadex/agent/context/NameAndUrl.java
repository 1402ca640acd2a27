/*
 * Pairs a context name with the URL or prefix it matches.
 */
package valvadex.agent.context;

public class NameAndUrl {
	String url;
	String name;

	public NameAndUrl(String name, String url) {
		this.name = name;
		this.url = url;
	}

}

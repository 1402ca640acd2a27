package valvadex.lang.pack;

public class TextPack extends AbstractPack {
	public String xtype;
	public int hash;
	public String text;

	public TextPack(String xtype, int hash, String text) {
		this.xtype = xtype;
		this.hash = hash;
		this.text = text;
	}
}

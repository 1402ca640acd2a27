package valvadex.lang.ref;

public class INT {
	public int value;
}

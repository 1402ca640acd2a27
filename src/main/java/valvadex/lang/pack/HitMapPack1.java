package valvadex.lang.pack;

/** Transactions of one interval counted by elapsed time in fixed-width bins. */
public class HitMapPack1 extends AbstractPack {
	public long time;
	public int[] hit;
}

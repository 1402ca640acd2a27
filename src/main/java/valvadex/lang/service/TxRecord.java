package valvadex.lang.service;

import java.util.List;

import valvadex.lang.pack.AbstractPack;

/** One finished transaction. */
public class TxRecord extends AbstractPack {
	public long time;
	public String service;
	public int elapsed;
	/** The error class's hash, 0 without error. */
	public int error;
	/** 2 satisfied, 1 tolerated, 0 frustrated. */
	public int apdex;
	public String login;
	public int status;
	public List<String> profile;
}

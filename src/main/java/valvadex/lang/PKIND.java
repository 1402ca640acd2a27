package valvadex.lang;

public class PKIND {
	public long pcode;
	public int okind;

	public PKIND(long pcode, int okind) {
		this.pcode = pcode;
		this.okind = okind;
	}

	public boolean equals(Object o) {
		return o instanceof PKIND && ((PKIND) o).pcode == pcode && ((PKIND) o).okind == okind;
	}

	public int hashCode() {
		return (int) (pcode ^ (pcode >>> 32)) ^ okind;
	}

	public String toString() {
		return pcode + ":" + okind;
	}
}

package valvadex.lang;

public class POID {
	public long pcode;
	public int oid;

	public POID(long pcode, int oid) {
		this.pcode = pcode;
		this.oid = oid;
	}

	public boolean equals(Object o) {
		return o instanceof POID && ((POID) o).pcode == pcode && ((POID) o).oid == oid;
	}

	public int hashCode() {
		return (int) (pcode ^ (pcode >>> 32)) ^ oid;
	}

	public String toString() {
		return pcode + ":" + oid;
	}
}

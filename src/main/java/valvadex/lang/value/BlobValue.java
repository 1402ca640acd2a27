package valvadex.lang.value;

import java.util.Base64;

public class BlobValue {
	public byte[] value;

	public BlobValue(byte[] value) {
		this.value = value;
	}

	public String toString() {
		return Base64.getEncoder().encodeToString(value);
	}
}

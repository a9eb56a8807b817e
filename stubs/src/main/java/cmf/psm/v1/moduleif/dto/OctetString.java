/* Stand-in for the host program's API library (not the real one): an SNMP octet string. */
package cmf.psm.v1.moduleif.dto;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/**
 * An SNMP octet string. Text of hex octets (two hex digits each, separated by spaces or colons)
 * gives those octets; other text gives its own characters.
 */
public class OctetString {
	private final byte[] bytes;

	private OctetString(byte[] bytes) {
		this.bytes = bytes;
	}

	public static OctetString create(String text) {
		if (!text.matches("[0-9A-Fa-f]{2}([ :][0-9A-Fa-f]{2})*")) {
			return new OctetString(text.getBytes(StandardCharsets.UTF_8));
		}
		final String[] octets = text.split("[ :]");
		final byte[] bytes = new byte[octets.length];
		for (int i = 0; i < octets.length; i++) {
			bytes[i] = (byte) Integer.parseInt(octets[i], 16);
		}
		return new OctetString(bytes);
	}

	public static OctetString decode(String text) {
		return create(text);
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	/** The bits as SNMP BITS number them: bit 0 is the high bit of the first octet. */
	public BitSet toBitSet() {
		final BitSet bits = new BitSet(bytes.length * 8);
		for (int i = 0; i < bytes.length * 8; i++) {
			if ((bytes[i / 8] & (0x80 >> (i % 8))) != 0) {
				bits.set(i);
			}
		}
		return bits;
	}

	public String toDisplayString() {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}

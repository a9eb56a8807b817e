/* Stand-in for the host program's API library (not the real one): one SNMP variable read from a device. */
package cmf.psm.v1.moduleif.dto;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One SNMP variable: its OID and its value as text. Text of the form label(n) is an enumeration
 * with value n and label label.
 */
public class MibVariable {
	private static final Pattern ENUM = Pattern.compile("(.*)\\((-?\\d+)\\)");

	private final Oid oid;
	private final String text;

	public MibVariable(Oid oid, String text) {
		this.oid = oid;
		this.text = text;
	}

	public Oid getOid() {
		return oid;
	}

	/** The value: the number of an enumeration, else the text. */
	public String getValue() {
		final Matcher m = ENUM.matcher(text);
		return m.matches() ? m.group(2) : text;
	}

	/** The label of an enumeration, else the text. */
	public String getEnumStrValue() {
		final Matcher m = ENUM.matcher(text);
		return m.matches() ? m.group(1) : text;
	}

	public int getIntValue() {
		return Integer.parseInt(getValue().trim());
	}

	public float getFloatValue() {
		return Float.parseFloat(getValue().trim());
	}

	public long getLongValue() {
		return Long.parseLong(getValue().trim());
	}

	public BigInteger getBigIntegerValue() {
		return new BigInteger(getValue().trim());
	}

	/** The octets of the value as two hex digits each, separated by colons. */
	public String getHexStrValue() {
		final StringBuilder sb = new StringBuilder();
		for (final byte b : OctetString.create(text).getBytes()) {
			sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

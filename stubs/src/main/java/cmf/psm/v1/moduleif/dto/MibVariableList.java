/* Stand-in for the host program's API library (not the real one): a table row or the varbinds of a trap. */
package cmf.psm.v1.moduleif.dto;

import java.util.List;

/** The variables of one table row, or a trap's varbinds; a variable the device lacks is null. */
public class MibVariableList {
	private final List<MibVariable> variables;

	public MibVariableList(List<MibVariable> variables) {
		this.variables = variables;
	}

	public String getValue(int var) {
		final MibVariable v = variables.get(var);
		return v == null ? null : v.getValue();
	}

	public int getIntValue(int var) {
		return variables.get(var).getIntValue();
	}

	public String getEnumStrValue(int var) {
		return variables.get(var).getEnumStrValue();
	}

	public Oid getOid(int var) {
		final MibVariable v = variables.get(var);
		return v == null ? null : v.getOid();
	}

	public String getOidString(int var) {
		final Oid oid = getOid(var);
		return oid == null ? null : oid.toString();
	}

	/** The first count components of the variable's OID. */
	public String getOidFromStart(int var, int count) {
		final Oid oid = getOid(var);
		return oid == null ? null : oid.subOid(0, count).toString();
	}

	/** The last count components of the variable's OID. */
	public String getOidFromEnd(int var, int count) {
		return getOidFromEnd(var, count, count);
	}

	/** count components of the variable's OID, starting fromEnd components before its end. */
	public String getOidFromEnd(int var, int fromEnd, int count) {
		final Oid oid = getOid(var);
		if (oid == null) {
			return null;
		}
		final int start = oid.getSize() - fromEnd;
		return oid.subOid(start, start + count).toString();
	}
}

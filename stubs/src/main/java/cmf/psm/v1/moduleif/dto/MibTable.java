/* Stand-in for the host program's API library (not the real one): an SNMP table read from a device. */
package cmf.psm.v1.moduleif.dto;

import java.util.List;

/** The rows of an SNMP table. */
public class MibTable {
	private final List<MibVariableList> rows;

	public MibTable(List<MibVariableList> rows) {
		this.rows = rows;
	}

	public List<MibVariableList> getMibVarLists() {
		return rows;
	}

	public int size() {
		return rows.size();
	}
}

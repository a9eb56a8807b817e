/* Stand-in for the host program's API library (not the real one): a trap received from a device. */
package cmf.psm.v1.moduleif.dto;

import java.util.ArrayList;
import java.util.List;

/** A received trap: its OID and varbinds, and what a handler makes of it. */
public class Trap {
	private final String trapOid;
	private final MibVariableList variables;
	private String message;
	private long componentId = -1;
	private final List<Long> reloadMcs = new ArrayList<>();

	public Trap(String trapOid, MibVariableList variables) {
		this.trapOid = trapOid;
		this.variables = variables;
	}

	public boolean matchesTrapOid(String oid) {
		return trapOid.equals(oid);
	}

	public MibVariableList getMibVariableList() {
		return variables;
	}

	public int getIntValue(int var) {
		return variables.getIntValue(var);
	}

	public String getOidFromEnd(int var, int count) {
		return variables.getOidFromEnd(var, count);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getComponentId() {
		return componentId;
	}

	public void setComponentId(long componentId) {
		this.componentId = componentId;
	}

	public List<Long> getReloadMcs() {
		return reloadMcs;
	}

	public void addReloadMc(long id) {
		reloadMcs.add(id);
	}
}

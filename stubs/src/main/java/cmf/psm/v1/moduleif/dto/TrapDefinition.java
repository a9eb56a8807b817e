/* Stand-in for the host program's API library (not the real one): a trap described for the generic handler. */
package cmf.psm.v1.moduleif.dto;

/** A trap of a device description: its name, message, component and properties to reload. */
public class TrapDefinition {
	private final String trapName;
	private final String message;
	private final String componentPropertyName;
	private final String reloadPropertyName;

	public TrapDefinition(String trapName, String message, String componentPropertyName, String reloadPropertyName) {
		this.trapName = trapName;
		this.message = message;
		this.componentPropertyName = componentPropertyName;
		this.reloadPropertyName = reloadPropertyName;
	}

	public String getTrapName() {
		return trapName;
	}

	public String getMessage() {
		return message;
	}

	public String getComponentPropertyName() {
		return componentPropertyName;
	}

	public String getReloadPropertyName() {
		return reloadPropertyName;
	}
}

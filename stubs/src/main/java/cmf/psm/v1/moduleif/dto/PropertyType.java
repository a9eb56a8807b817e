/* Stand-in for the host program's API library (not the real one): a type of model node. */
package cmf.psm.v1.moduleif.dto;

/** A type of model node: its name and the path of its parent below the device (empty: the device). */
public class PropertyType {
	private final String name;
	private final String parentPath;

	public PropertyType(String name, String parentPath) {
		this.name = name;
		this.parentPath = parentPath;
	}

	public String getName() {
		return name;
	}

	public String getParentPath() {
		return parentPath;
	}
}

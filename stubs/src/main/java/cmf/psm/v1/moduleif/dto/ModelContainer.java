/* Stand-in for the host program's API library (not the real one): a node of a device model. */
package cmf.psm.v1.moduleif.dto;

import java.util.ArrayList;
import java.util.List;

/** A node of a device model, container or property alike, with its child nodes. */
public class ModelContainer extends ModelContainerContents {
	private final ModelContainer parent;
	private final List<ModelContainer> children = new ArrayList<>();
	private int sortNumber;

	public ModelContainer(ModelContainer parent, String type, String instance, String value) {
		super(type, instance, value);
		this.parent = parent;
	}

	public ModelContainer getParent() {
		return parent;
	}

	public List<ModelContainer> getChildren() {
		return children;
	}

	public void setSortNumber(int sortNumber) {
		this.sortNumber = sortNumber;
	}

	private ModelContainer add(String type, String instance, String value) {
		final ModelContainer child = new ModelContainer(this, type, instance, value);
		children.add(child);
		return child;
	}

	public ModelContainer addProperty(String type) {
		return add(type, null, null);
	}

	public ModelContainer addPropertyWithValue(String type, String value) {
		return add(type, null, value);
	}

	public ModelContainer addContainer(String type) {
		return add(type, null, null);
	}

	public ModelContainer addContainerWithInstance(String type, String instance) {
		return add(type, instance, null);
	}

	/** The first child of that type, or null. */
	public ModelContainer getProperty(String type) {
		final List<ModelContainer> list = getContainerList(type);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The children of that type. */
	public List<ModelContainer> getContainerList(String type) {
		final List<ModelContainer> list = new ArrayList<>();
		for (final ModelContainer child : children) {
			if (child.getType().equals(type)) {
				list.add(child);
			}
		}
		return list;
	}

	/** The first child of that type and instance, or null. */
	public ModelContainer getContainerWithInstance(String type, String instance) {
		for (final ModelContainer child : getContainerList(type)) {
			if (instance.equals(child.getInstance())) {
				return child;
			}
		}
		return null;
	}

	public int getIntValue() {
		return Integer.parseInt(getValue().trim());
	}

	public ModelContainerContents getModelContainer() {
		return this;
	}

	public ModelContainerContents getModelContainerContents() {
		return this;
	}
}

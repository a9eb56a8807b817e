/* Stand-in for the host program's API library (not the real one): the host's store of device models. */
package cmf.psm.v1.moduleif;

import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;

import java.util.List;

/**
 * The host's store of device models. Paths are segments joined by /: .. is the parent, a name the
 * nearest node of that type below, Name[inst] the one with that instance.
 */
public interface DeviceHandlerIf {
	/** Every node of that type below the given one. */
	List<ModelContainerContents> getPropertyList(long mcId, String propertyType);

	List<Long> getPropertyIdList(long mcId, String propertyType);

	ModelContainerContents searchModelContainerContents(long mcId, String path);

	ModelContainer searchModelContainer(long mcId, String path);

	/** The id of the node at the path, or -1. */
	long searchModelContainerId(long mcId, String path);

	ModelContainer getModelContainer(long mcId);

	void setModelContainerDict(ModelContainerContents contents);

	/** Whether the value passes an expression of an operator and an operand, such as ==1. */
	boolean evaluate(String expression, String value);
}

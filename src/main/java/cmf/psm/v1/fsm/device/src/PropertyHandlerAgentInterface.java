/*
 * Adds an Interface container holding an IpAddress property beneath the device's Agent container,
 * and supplies that address when asked. build requires Agent to exist already and returns null
 * without it. Each build adds a new Interface container with no check for an existing one.
 * getValue answers only IpAddress and returns null for every other type.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.List;

public class PropertyHandlerAgentInterface extends AbstractPropertyHandler implements Exportable {

	private static final String Agent = declarePropertyType("Agent");
	private static final String Interface = declarePropertyType("Interface");
	private static final String IpAddress = declarePropertyType("IpAddress");

	public PropertyHandlerAgentInterface(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("FSM_DESCR_INTERFACE");
		setStep("Start");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl,
		PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		final ModelContainer agent = device.getProperty(Agent);
		if (agent != null) {
			// No lookup precedes the add, so calling build twice on one device yields two
			// Interface containers.
			final ModelContainer iface = agent.addContainer(Interface);
			iface.addProperty(IpAddress);
			return iface;
		}
		return null;
	}

	@Override
	public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap,
		List<ModelContainerContents> addValueList, PropertyImplementation impl) {
		if (propertyType.equals(IpAddress)) {
			// The address is read from the agent on each request rather than stored when the model
			// is built.
			return agentHandler.getIpAddr(agentId);
		}
		return null;
	}
}

/*
 * Gives the device model an Agent container. build reuses an existing one and adds it only when
 * absent, so repeated builds do not create duplicates. Other handlers in this package look up or
 * create the same Agent container.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerAgent extends AbstractPropertyHandler implements Exportable {

	/**
	 * Each handler declares the property type names it uses as static constants and uses them for
	 * lookups and for adding containers.
	 */
	private static final String Agent = declarePropertyType("Agent");

	public PropertyHandlerAgent(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("FSM_DESCR_AGENT");
		setStep("Start");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl,
		PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		ModelContainer ret = device.getProperty(Agent);
		if (ret == null) {
			ret = device.addContainer(Agent);
		}
		return ret;
	}
}

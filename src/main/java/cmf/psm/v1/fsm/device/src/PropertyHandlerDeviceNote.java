/*
 * Adds an empty DeviceNote property to the device model. build reads nothing from the agent, and
 * each call adds the property without looking for an existing one.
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

public class PropertyHandlerDeviceNote extends AbstractPropertyHandler implements Exportable {

	private static final String DeviceNote = declarePropertyType("DeviceNote");

	public PropertyHandlerDeviceNote(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("PSM_DEVICE_NOTE");
		setStep("Start");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl,
		PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		return device.addProperty(DeviceNote);
	}
}

/*
 * Adds an empty GPSCoordinates property to the device model. build reads nothing from the agent
 * and does not check for an existing property.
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

public class PropertyHandlerGPSCoordinates extends AbstractPropertyHandler implements Exportable {

	private static final String GPSCoordinates = declarePropertyType("GPSCoordinates");

	public PropertyHandlerGPSCoordinates(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("PSM_COORDINATES_OF_A_DEVICE");
		setStep("Start");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl,
		PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		return device.addProperty(GPSCoordinates);
	}
}

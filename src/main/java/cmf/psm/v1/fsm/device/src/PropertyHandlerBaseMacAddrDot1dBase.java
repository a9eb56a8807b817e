/*
 * Stores the device's base MAC address as BaseMacAddress under the Agent container. The value is
 * read over SNMP from dot1dBaseBridgeAddress at index "0".
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AbstractPropertyHandler;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;

public class PropertyHandlerBaseMacAddrDot1dBase extends AbstractPropertyHandler implements Exportable {

	private static final MibVariableDeclaration dot1dBaseBridgeAddress = declareMibVariable("dot1dBaseBridgeAddress");
	private static final String Agent = declarePropertyType("Agent");
	private static final String BaseMacAddress = declarePropertyType("BaseMacAddress");

	static {
		// The MIB file defining dot1dBaseBridgeAddress is registered in the static block alongside
		// the variable declaration it serves.
		addMib("rfc4188.mib");
	}

	public PropertyHandlerBaseMacAddrDot1dBase(AgentHandlerIf agentHandler, DeviceHandlerIf deviceHandler) {
		super(agentHandler, deviceHandler);
		setDescription("FSM_DESCR_BASE_MAC_ADDR_DOT1D");
		setStep("Start");
	}

	@Override
	public ModelContainer build(long agentId, ModelContainer device, PropertyImplementation impl,
		PropertyType type, PropertyTypeBrowser typeBrowser, String params) {
		// Unlike the interface handler, this one creates the Agent container itself when it is
		// missing, so it does not depend on build order.
		ModelContainer agent = device.getProperty(Agent);
		if (agent == null) {
			agent = device.addContainer(Agent);
		}
		// The value is stored exactly as the agent returns it, with none of the lower-casing or
		// separator changes used by the topology action.
		return agent.addPropertyWithValue(BaseMacAddress, agentHandler.getSnmpVal(agentId, dot1dBaseBridgeAddress.name,
			"0").getValue());
	}
}

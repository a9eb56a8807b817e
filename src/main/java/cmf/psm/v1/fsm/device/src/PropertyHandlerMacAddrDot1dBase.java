/*
 * Adds a MacAddress property to a device model, with its value read from the agent's
 * bridge-address SNMP variable. The build method finds or creates an Agent container under the
 * device and an Interface container under that, then adds the MacAddress value there and returns
 * whatever addPropertyWithValue returns. The static block adds the bridge MIB file once, when the
 * class loads.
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

/**
 * Implementation for MAC Address.
 */
public class PropertyHandlerMacAddrDot1dBase extends AbstractPropertyHandler implements Exportable {

  /**
   * Only the name of this declaration is used; build passes it to getSnmpVal.
   */
  private static final MibVariableDeclaration dot1dBaseBridgeAddress = declareMibVariable("dot1dBaseBridgeAddress");
  private static final String Agent = declarePropertyType("Agent");
  private static final String Interface = declarePropertyType("Interface");
  private static final String MacAddress = declarePropertyType("MacAddress");

  static {
    addMib("rfc4188.mib");
  }

  /**
   * Constructor, please call this with super.
   */
  public PropertyHandlerMacAddrDot1dBase(
      AgentHandlerIf agentHandler,
      DeviceHandlerIf deviceHandler) {
    super(agentHandler, deviceHandler);
    setDescription("FSM_DESCR_MAC_ADDR_DOT1D");
    setStep("Start");

  }

  @Override
  public ModelContainer build(long agentId,
                              ModelContainer device,
                              PropertyImplementation impl,
                              PropertyType type,
                              PropertyTypeBrowser typeBrowser,
                              String params) {

    // Existing Agent and Interface containers are reused and new ones are created only when
    // absent, so a repeated build does not add duplicate containers.
    ModelContainer agent = device.getProperty(Agent);
    if(agent == null){
      agent = device.addContainer(Agent);
    }
    ModelContainer iface = agent.getProperty(Interface);
    if(iface == null){
      iface = agent.addContainer(Interface);
    }
    // Instance "0" is the SNMP suffix for a scalar object, so this reads the single bridge address
    // rather than a table row.
    return iface.addPropertyWithValue(MacAddress, agentHandler.getSnmpVal(agentId, dot1dBaseBridgeAddress.name, "0").getValue());
  }
}

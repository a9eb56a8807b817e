/*
 * Shared base for the PoE handlers, holding property type names, property-to-MIB pairs, three PoE
 * trap declarations and helper methods. handleTrap first lets the superclass handle the trap and
 * tries the PoE traps only when that returns null. A port on/off trap gets a status message and is
 * attached to the port whose PortIfIndex equals the trap's last OID component. The two device
 * power-usage traps get a delivered-power message and are attached under the device PoE container.
 * supportsPoE checks the main PSE table first, then a port consumption table declared in
 * PropertyHandlerPoePlus.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.MibVariableDeclaration;
import cmf.psm.v1.moduleif.TrapDeclaration;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.Trap;
import cmf.psm.v1.moduleif.dto.TrapDefinition;

/**
 * base class for Poe ports.
 */
public class PropertyHandlerPoeBase extends PropertyRequester {
  /**
   * These instance properties are stored on containers and read through "../" instance templates
   * built by makeInstanceString.
   */
  protected static final String PoeDeviceInstance = declarePropertyType("PoeDeviceInstance");
  protected static final String PortIfIndex = declarePropertyType("PortIfIndex");
  protected static final String PortPoeGroupIndex = declarePropertyType("PortPoeGroupIndex");

  protected static final String DevicePoeContainer = declarePropertyType("DevicePoeContainer");
  protected static final String PortPoeContainer = declarePropertyType("PortPoeContainer");
  /**
   * Only the property name is set at declaration; subclasses attach MIB variables later through
   * setMibVarDeclaration.
   */
  protected static final PoePropertyWithMib PoeStatus = new PoePropertyWithMib(declarePropertyType("PoeStatus"));
  protected static final PoePropertyWithMib PoeDeviceBudget = new PoePropertyWithMib(declarePropertyType("PoeDeviceBudget"));
  protected static final PoePropertyWithMib PoeDeviceDelivered = new PoePropertyWithMib(declarePropertyType("PoeDeviceDelivered"));
  protected static final PoePropertyWithMib PoeDeviceRemaining = new PoePropertyWithMib(declarePropertyType("PoeDeviceRemaining"));
  protected static final PoePropertyWithMib PoeDeviceThreshold = new PoePropertyWithMib(declarePropertyType("PoeDeviceThreshold"));
  protected static final PoePropertyWithMib PoeDeviceThresholdDetection =
      new PoePropertyWithMib(declarePropertyType("PoeDeviceThresholdDetection"));


  protected static final PoePropertyWithMib PortPoeAdmin = new PoePropertyWithMib(declarePropertyType("PortPoeAdmin"));
  protected static final PoePropertyWithMib PortPoeStatus = new PoePropertyWithMib(declarePropertyType("PortPoeStatus"));
  protected static final PoePropertyWithMib PortPriority = new PoePropertyWithMib(declarePropertyType("PortPriority"));
  protected static final PoePropertyWithMib PortDetectedClass = new PoePropertyWithMib(declarePropertyType("PortDetectedClass"));
  protected static final PoePropertyWithMib PortPoeClass0Detection = new PoePropertyWithMib(declarePropertyType("PortPoeClass0Detection"));

  /**
   * Only each declaration's name is used; handleTrap resolves it per agent before comparing trap
   * OIDs.
   */
  private static final TrapDeclaration
      pethPsePortOnOffNotification = declareTrap("pethPsePortOnOffNotification");
  private static final TrapDeclaration
      pethMainPowerUsageOnNotification = declareTrap("pethMainPowerUsageOnNotification");
  private static final TrapDeclaration
      pethMainPowerUsageOffNotification = declareTrap("pethMainPowerUsageOffNotification");


  public PropertyHandlerPoeBase(AgentHandlerIf agentHandler,
                                DeviceHandlerIf deviceHandler) {
    super(agentHandler, deviceHandler);
  }

  @Override
  public Trap handleTrap(long agentId, long deviceId, long deviceModelContainerId, Trap trap, TrapDefinition trapDefinition) {
    // A non-null superclass result is returned unchanged, so PoE handling never touches a trap the
    // superclass has already claimed.
    Trap ret = super.handleTrap(agentId, deviceId, deviceModelContainerId, trap, trapDefinition);
    if (ret != null) {
      return ret;
    }
    if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, pethPsePortOnOffNotification.name))) {
      trap.setMessage("${PSM_TRAP_POE_PORT_ON_OFF}. ${PSM_POE_STATUS_SHORT}: "
          + trap.getMibVariableList().getEnumStrValue(0));
      // The trap's last OID component is taken as the port ifIndex. Integer.valueOf throws
      // NumberFormatException if it is not numeric.
      int ifIndex = Integer.valueOf(trap.getOidFromEnd(0, 1));

      // Ports without a PortIfIndex are skipped, and the first port whose value matches wins.
      for (Long portId : deviceHandler.getPropertyIdList(deviceModelContainerId, "Port")) {
        ModelContainer propertyIfIndex = deviceHandler.searchModelContainer(portId, "PortIfIndex");
        if (propertyIfIndex == null) {
          continue;
        }
        if (propertyIfIndex.getIntValue() == ifIndex) {
          ModelContainer portStatus = deviceHandler.searchModelContainer(portId, PortPoeStatus.getProperty());
          // The trap is attached to the port's PortPoeStatus component, or to the port where it has
          // none; if no port matches, it is returned without a component id.
          trap.setComponentId(portStatus != null ? portStatus.getModelContainer().getModelContainerId() : portId);
          return trap;
        }
      }
      return trap;
    } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, pethMainPowerUsageOnNotification.name))) {
      // The ${...} keys are left in the message text, and the trap's first integer value is
      // appended as the delivered power.
      trap.setMessage("${PSM_TRAP_POE_POWER_USAGE_ON}. ${PSM_POE_POWER_DEVICE_DELIVERED}: "
          + trap.getIntValue(0));
      setComponentIdForDevicePowerUsageTrap(deviceModelContainerId, trap);
    } else if (trap.matchesTrapOid(agentHandler.resolveMibName(agentId, pethMainPowerUsageOffNotification.name))) {
      trap.setMessage("${PSM_TRAP_POE_POWER_USAGE_OFF}. ${PSM_POE_POWER_DEVICE_DELIVERED}: "
          + trap.getIntValue(0));
      setComponentIdForDevicePowerUsageTrap(deviceModelContainerId, trap);
    } else {
      // Null tells the caller the trap is neither a superclass trap nor a PoE trap.
      return null;
    }
    return trap;
  }

  private void setComponentIdForDevicePowerUsageTrap(long deviceModelContainerId, Trap trap) {
    // Assumes a DevicePoeContainer exists under the device; the device-level power traps are
    // attached to its PoeDeviceDelivered component, or to the container where it has none.
    long poeId = deviceHandler.searchModelContainer(deviceModelContainerId, DevicePoeContainer).getModelContainer().getModelContainerId();
    ModelContainer deliveredPower = deviceHandler.searchModelContainer(poeId, PoeDeviceDelivered.getProperty());
    trap.setComponentId(deliveredPower != null ? deliveredPower.getModelContainer().getModelContainerId() : poeId);
  }

  protected String makeInstanceString(String instanceProperty) {
    // For example, "PoeDeviceInstance" becomes "{../PoeDeviceInstance}", a reference to a sibling
    // property of the container being resolved.
    return "{../" + instanceProperty + "}";
  }

  protected String getPropertyValue(Long modelContainerID, String propertyType) {
    // Looks up the property beside the given container; both a missing entry and a missing value
    // give null.
    ModelContainerContents mcc = deviceHandler.searchModelContainerContents(modelContainerID, "../" + propertyType);
    if (mcc == null || mcc.getValue() == null) {
      return null;
    } else {
      return mcc.getValue();
    }
  }

  protected boolean supportsPoE(long agentId) {
    MibTable devicePoeTable = agentHandler.getSnmpTable(agentId, PoeDeviceBudget.getMibName());
    // Only the first main PSE row is checked: a positive first value means PoE, while a value of 0
    // or less falls through to the port check.
    if (devicePoeTable != null && devicePoeTable.getMibVarLists() != null && devicePoeTable.getMibVarLists().size() > 0
        && devicePoeTable.getMibVarLists().get(0).getIntValue(0) > 0) {
      return true;
    }
    MibTable portPoeTable = agentHandler.getSnmpTable(agentId, PropertyHandlerPoePlus.PortConsumption.getMibName());
    // Without a usable main table, any row in the port consumption table counts as PoE support.
    return portPoeTable != null && portPoeTable.getMibVarLists() != null && portPoeTable.getMibVarLists().size() > 0;
  }

  /**
   * Pairs a property type name with its MIB variable. The declaration is mutable, so it can be
   * attached after construction.
   */
  protected static class PoePropertyWithMib {
    private final String property;
    private MibVariableDeclaration mibDeclr;

    public PoePropertyWithMib(String property, MibVariableDeclaration mibDeclr) {
      this.property = property;
      this.mibDeclr = mibDeclr;
    }

    public PoePropertyWithMib(String property) {
      this.property = property;
    }

    public String getProperty() {
      return property;
    }

    public String getMibName() {
      if (this.mibDeclr == null) {
        // Returns a fixed placeholder name rather than null while no declaration is attached.
        return "noMibName";
      }
      return mibDeclr.name;
    }

    public void setMibVarDeclaration(MibVariableDeclaration mibDeclr) {
      this.mibDeclr = mibDeclr;
    }
  }
}

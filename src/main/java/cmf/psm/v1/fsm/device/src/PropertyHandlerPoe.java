/*
 * Builds the Power over Ethernet part of a device model. In build, it reads the per-port admin
 * table and groups port indices by PSE group index in a shared static map. It then adds a
 * PortPoeContainer to each existing Port whose PortIfIndex appears in any group, and one
 * DevicePoeContainer for each main PSE row whose instance is a known group. The constructor
 * registers property implementations whose SNMP instance is a template over sibling properties.
 * getValue computes PoeDeviceThresholdDetection itself and leaves every other property to the
 * superclass.
 */
package cmf.psm.v1.fsm.device.src;

import cmf.moduleif.Exportable;
import cmf.psm.v1.moduleif.AgentHandlerIf;
import cmf.psm.v1.moduleif.DeviceHandlerIf;
import cmf.psm.v1.moduleif.PropertyTypeBrowser;
import cmf.psm.v1.moduleif.dto.MibTable;
import cmf.psm.v1.moduleif.dto.MibVariableList;
import cmf.psm.v1.moduleif.dto.ModelContainer;
import cmf.psm.v1.moduleif.dto.ModelContainerContents;
import cmf.psm.v1.moduleif.dto.PropertyImplementation;
import cmf.psm.v1.moduleif.dto.PropertyType;
import cmf.psm.v1.moduleif.dto.Trap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implementation for POE.
 */
public final class PropertyHandlerPoe extends PropertyHandlerPoeBase implements Exportable {
  /**
   * Device-level properties, in the order they are added empty to each DevicePoeContainer.
   */
  private static final List<PoePropertyWithMib> deviceList;
  private static final List<PoePropertyWithMib> portList;
  /**
   * Maps PSE group index to (port index to admin value). The map is static, so every instance
   * shares it, and it is cleared at the start of each port-level build.
   */
  private static final Map<Integer, HashMap<Integer, Integer>> poePortIdsPerGroupId;

  static {
    // Pairs the base-class properties with their RFC 3621 variables; until this runs, getMibName
    // on these objects returns "noMibName".
    PoeStatus.setMibVarDeclaration(declareMibVariable("pethMainPseOperStatus"));
    PoeDeviceBudget.setMibVarDeclaration(declareMibVariable("pethMainPsePower"));
    PoeDeviceDelivered.setMibVarDeclaration(declareMibVariable("pethMainPseConsumptionPower"));
    PoeDeviceThreshold.setMibVarDeclaration(declareMibVariable("pethMainPseUsageThreshold"));

    PortPoeAdmin.setMibVarDeclaration(declareMibVariable("pethPsePortAdminEnable"));
    PortPriority.setMibVarDeclaration(declareMibVariable("pethPsePortPowerPriority"));
    PortPoeStatus.setMibVarDeclaration(declareMibVariable("pethPsePortDetectionStatus"));
    PortDetectedClass.setMibVarDeclaration(declareMibVariable("pethPsePortPowerClassifications"));

    deviceList = Arrays.asList(PoeStatus, PoeDeviceBudget, PoeDeviceDelivered, PoeDeviceThreshold);
    portList = Arrays.asList(PortPoeAdmin, PortPriority, PortPoeStatus, PortDetectedClass);

    // A TreeMap keeps group indices in ascending order, so the port loop checks the lowest group
    // first.
    poePortIdsPerGroupId = new TreeMap<Integer, HashMap<Integer, Integer>>();

    addMib("rfc3621.mib");
  }

  /**
   * Constructor.
   *
   * @param agentHandler  The agent handler
   * @param deviceHandler The device handler
   */

  public PropertyHandlerPoe(AgentHandlerIf agentHandler,
                            DeviceHandlerIf deviceHandler) {
    super(agentHandler, deviceHandler);

    setDescription("PSM_POE");
    setStep("PortsGenerated");

    // Registers the property implementations once per handler instance.
    addDevicePropertyImplementations();
    addPortPropertyImplementations();
  }

  @Override
  public ModelContainer build(long agentId,
                              ModelContainer device,
                              PropertyImplementation impl,
                              PropertyType type,
                              PropertyTypeBrowser typeBrowser,
                              String params) {
    // The port step must run first: the device step creates containers only for groups that the
    // port step put into poePortIdsPerGroupId. The device model itself is returned.
    requestAndBuildPortLevel(agentId, device);
    requestAndBuildDeviceLevel(agentId, device);
    return device;
  }

  @Override
  public String getValue(long agentId, long modelContainerID, String propertyType, Trap trap, List<ModelContainerContents> addValueList, PropertyImplementation impl) {
    // Only this property is derived here. Its PSE instance comes from the sibling
    // PoeDeviceInstance, reached through "../".
    if (propertyType.equals(PoeDeviceThresholdDetection.getProperty())) {
      String poeInstance =
          deviceHandler.searchModelContainerContents(modelContainerID, "../" + PoeDeviceInstance).getValue();
      int budget = agentHandler.getSnmpVal(agentId, PoeDeviceBudget.getMibName(), poeInstance).getIntValue();
      int delivered = agentHandler.getSnmpVal(agentId, PoeDeviceDelivered.getMibName(), poeInstance).getIntValue();
      int threshold = agentHandler.getSnmpVal(agentId, PoeDeviceThreshold.getMibName(), poeInstance).getIntValue();
      // Dividing by 100.0 keeps the limit fractional. For example, budget 370 and threshold 85
      // give a limit of 314.5, so delivered 315 returns "Yes" and 314 returns "No".
      if (delivered > (budget * (threshold / 100.0))) {
        return "Yes";
      } else {
        return "No";
      }
    }
    return super.getValue(agentId, modelContainerID, propertyType, trap, addValueList, impl);
  }

  private void requestAndBuildPortLevel(long agentId, ModelContainer device) {
    // build generic port models
    poePortIdsPerGroupId.clear();
    // Each row's OID ends in the group index and then the port index. parseInt throws
    // NumberFormatException if an extracted part is not a decimal integer.
    MibTable poePortStatusTable = agentHandler.getSnmpTable(agentId, PortPoeAdmin.getMibName());
    for (MibVariableList poePorts : poePortStatusTable.getMibVarLists()) {
      Integer portIndex = Integer.parseInt(poePorts.getOidFromEnd(0, 1));
      Integer groupIndex = Integer.parseInt(poePorts.getOidFromEnd(0, 2, 1));
      // Group maps are created on first use. A port index repeated within a group keeps the last
      // value read.
      if (!poePortIdsPerGroupId.containsKey(groupIndex)) {
        poePortIdsPerGroupId.put(groupIndex, new HashMap<Integer, Integer>());
      }
      poePortIdsPerGroupId.get(groupIndex).put(portIndex, poePorts.getIntValue(0));
    }

    // Ports without a PortIfIndex are skipped. A port is matched against each group in ascending
    // order and the break keeps only the first match. For example, with groups {1:{5,6}, 2:{5}},
    // ifIndex 5 goes to group 1.
    for (ModelContainer port : device.getContainerList("Port")) {
      ModelContainer portIfIndex = port.getProperty(PortIfIndex);
      if (portIfIndex == null) {
        continue;
      }
      int ifIndex = portIfIndex.getIntValue();
      for (Integer key : poePortIdsPerGroupId.keySet()) {
        if (poePortIdsPerGroupId.get(key).containsKey(ifIndex)) {
          // The container stores the ifIndex and group index that the port implementations'
          // instance template "{../PortPoeGroupIndex}.{../PortIfIndex}" refers to.
          ModelContainer subFolder = port.addContainer(PortPoeContainer);
          subFolder.addPropertyWithValue(PortIfIndex, String.valueOf(ifIndex));
          subFolder.addPropertyWithValue(PortPoeGroupIndex, String.valueOf(key));
          for (PoePropertyWithMib property : portList) {
            // Added without values; the implementations registered in the constructor supply the
            // MIB variable and instance template for each.
            subFolder.addProperty(property.getProperty());
          }
          break;
        }
      }
    }
  }

  private void requestAndBuildDeviceLevel(long agentId, ModelContainer device) {
    // A repeated build keeps the existing device PoE containers.
    if (!device.getContainerList(DevicePoeContainer).isEmpty()) {
      return;
    }
    // The last OID component of each main PSE row is its group instance. For example, if the main
    // table has instances 1 and 2 but only group 1 has ports, one DevicePoeContainer with
    // PoeDeviceInstance "1" is added.
    MibTable poeMainTable = agentHandler.getSnmpTable(agentId, PoeDeviceBudget.getMibName());
    for (MibVariableList poeMainEntry : poeMainTable.getMibVarLists()) {
      String poeInstance = poeMainEntry.getOidFromEnd(0, 1);
      if (poePortIdsPerGroupId.containsKey(Integer.parseInt(poeInstance))) {
        ModelContainer poe = device.addContainer(DevicePoeContainer);
        poe.addPropertyWithValue(PoeDeviceInstance, poeInstance);
        for (PoePropertyWithMib property : deviceList) {
          poe.addProperty(property.getProperty());
        }
      }
    }
  }


  private void addPortPropertyImplementations() {
    // EnumString mappings turn raw SNMP integers into labels, and an unlisted raw value falls to
    // the default entry.
    addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString,
        PortPoeAdmin.getProperty(),
        PortPoeAdmin.getMibName(),
        makeInstanceString(PortPoeGroupIndex) + "." + makeInstanceString(PortIfIndex),
        "1=On,2=Off,default=Off",
        null,
        null,
        null));
    addPropertyImplementation(
        new PropertyImplementation(PropertyImplementation.Type.EnumString,
            PortPriority.getProperty(),
            PortPriority.getMibName(),
            makeInstanceString(PortPoeGroupIndex) + "." + makeInstanceString(PortIfIndex),
            "1=critical,2=high,3=low,default=low",
            null,
            null,
            null));
    // Value 4 is not listed, so it falls to the default entry "Fault".
    addPropertyImplementation(
        new PropertyImplementation(PropertyImplementation.Type.EnumString,
            PortPoeStatus.getProperty(),
            PortPoeStatus.getMibName(),
            makeInstanceString(PortPoeGroupIndex) + "." + makeInstanceString(PortIfIndex),
            "0=NotInstalled,1=Disabled,2=Searching,3=Delivering,5=Test,default=Fault",
            null,
            null,
            null));
    // Unlike the other port mappings, this one has no default entry.
    addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString,
        PortDetectedClass.getProperty(),
        PortDetectedClass.getMibName(),
        makeInstanceString(PortPoeGroupIndex) + "." + makeInstanceString(PortIfIndex),
        "1=class0,2=class1,3=class2,4=class3,5=class4",
        null,
        null,
        null));
  }

  private void addDevicePropertyImplementations() {
    // All device-level properties share the instance template built from PoeDeviceInstance.
    addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.EnumString,
        PoeStatus.getProperty(),
        PoeStatus.getMibName(),
        makeInstanceString(PoeDeviceInstance),
        "1=On,2=Off,default=Fault",
        null,
        null,
        null));
    // The Integer implementations take no value mapping, so the raw SNMP number is the property
    // value.
    addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Integer,
        PoeDeviceBudget.getProperty(),
        PoeDeviceBudget.getMibName(),
        makeInstanceString(PoeDeviceInstance)));
    addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Integer,
        PoeDeviceDelivered.getProperty(),
        PoeDeviceDelivered.getMibName(),
        makeInstanceString(PoeDeviceInstance)));
    addPropertyImplementation(new PropertyImplementation(PropertyImplementation.Type.Integer,
        PoeDeviceThreshold.getProperty(),
        PoeDeviceThreshold.getMibName(),
        makeInstanceString(PoeDeviceInstance)));
  }
}
